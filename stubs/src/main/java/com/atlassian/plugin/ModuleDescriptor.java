package com.atlassian.plugin;

import com.atlassian.plugin.elements.ResourceDescriptor;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Stand-in for the plug-in framework's module descriptor: one module element of a plug-in's
 * atlassian-plugin.xml, read by init, and the module object it stands for.
 */
public interface ModuleDescriptor<T>
{
	void init(Plugin aPlugin, Element anElement) throws PluginParseException;

	String getKey();

	/** "pluginKey:moduleKey". */
	String getCompleteKey();

	String getName();

	Plugin getPlugin();

	Map<String, String> getParams();

	List<ResourceDescriptor> getResourceDescriptors();

	T getModule();
}
