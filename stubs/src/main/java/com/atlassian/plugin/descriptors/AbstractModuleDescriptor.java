/*
 * The getters are filled only by init, which must run first, since getCompleteKey reads the
 * plug-in init stores; a repeated param name keeps its last value, and subclasses build modules
 * from moduleClassName and moduleFactory.
 */
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Stand-in for the plug-in framework's base module descriptor: reads the module element's key,
 * name and class attributes, its &lt;param name="..."&gt; children (value attribute or text) and
 * its &lt;resource&gt; children.
 */
public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T>
{
	protected String moduleClassName;
	protected final ModuleFactory moduleFactory;

	private Plugin plugin;
	private String key;
	private String name;
	private final Map<String, String> params = new HashMap<String, String>();
	private final List<ResourceDescriptor> resourceDescriptors = new ArrayList<ResourceDescriptor>();

	public AbstractModuleDescriptor(ModuleFactory aModuleFactory)
	{
		moduleFactory = aModuleFactory;
	}

	public void init(Plugin aPlugin, Element anElement) throws PluginParseException
	{
		plugin = aPlugin;
		key = anElement.attributeValue("key");
		if (key == null)
			throw new PluginParseException("A " + anElement.getName() + " module of " + aPlugin.getKey() + " has no key");
		name = anElement.attributeValue("name");
		moduleClassName = anElement.attributeValue("class");
		for (Object child : anElement.elements("param"))
		{
			Element param = (Element) child;
			String value = param.attributeValue("value");
			params.put(param.attributeValue("name"), value != null ? value : param.getTextTrim());
		}
		for (Object child : anElement.elements("resource"))
			resourceDescriptors.add(new ResourceDescriptor((Element) child));
	}

	public String getKey()
	{
		return key;
	}

	public String getCompleteKey()
	{
		return plugin.getKey() + ":" + key;
	}

	public String getName()
	{
		return name;
	}

	public Plugin getPlugin()
	{
		return plugin;
	}

	public Map<String, String> getParams()
	{
		return Collections.unmodifiableMap(params);
	}

	public List<ResourceDescriptor> getResourceDescriptors()
	{
		return Collections.unmodifiableList(resourceDescriptors);
	}

	public abstract T getModule();
}
