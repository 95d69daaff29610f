package com.atlassian.confluence.plugin.descriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import org.dom4j.Element;

/**
 * Stand-in for Confluence's layout module, &lt;layout key="..." overrides="/decorators/page.vmd"&gt;
 * with a &lt;resource type="velocity" name="decorator" location="..."/&gt;: a decorator of a theme
 * that replaces one of Confluence's decorators.
 */
public class LayoutModuleDescriptor extends AbstractModuleDescriptor<Void>
{
	private String overridingPath;

	public LayoutModuleDescriptor(ModuleFactory aModuleFactory)
	{
		super(aModuleFactory);
	}

	@Override
	public void init(Plugin aPlugin, Element anElement) throws PluginParseException
	{
		super.init(aPlugin, anElement);
		overridingPath = anElement.attributeValue("overrides");
	}

	/** The Confluence decorator this layout replaces, e.g. "/decorators/page.vmd". */
	public String getOverridingPath()
	{
		return overridingPath;
	}

	/** The location in the plug-in jar of the resource named "decorator", or null. */
	public String getDecoratorPath()
	{
		for (ResourceDescriptor resource : getResourceDescriptors())
			if ("decorator".equals(resource.getName()))
				return resource.getLocation();
		return null;
	}

	@Override
	public Void getModule()
	{
		return null;
	}
}
