package com.atlassian.confluence.plugin.descriptor;

import com.atlassian.confluence.themes.BasicTheme;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Stand-in for Confluence's theme module, &lt;theme key name class&gt; with its params, resources
 * and &lt;layout key="pluginKey:layoutKey"/&gt; references to the layout modules that make up its
 * page layouts.
 */
public class ThemeModuleDescriptor extends AbstractModuleDescriptor<BasicTheme>
{
	private final List<String> layoutKeys = new ArrayList<String>();

	public ThemeModuleDescriptor(ModuleFactory aModuleFactory)
	{
		super(aModuleFactory);
	}

	@Override
	public void init(Plugin aPlugin, Element anElement) throws PluginParseException
	{
		super.init(aPlugin, anElement);
		for (Object child : anElement.elements("layout"))
			layoutKeys.add(((Element) child).attributeValue("key"));
	}

	/** A new instance of the theme class. */
	@Override
	public BasicTheme getModule()
	{
		return moduleFactory.createModule(moduleClassName, this);
	}

	/** The loaded layout modules this theme names, in its order. */
	public List<LayoutModuleDescriptor> getLayouts()
	{
		PluginAccessor pluginAccessor = (PluginAccessor) ContainerManager.getComponent("pluginAccessor");
		List<LayoutModuleDescriptor> layouts = new ArrayList<LayoutModuleDescriptor>();
		for (String key : layoutKeys)
			for (LayoutModuleDescriptor layout : pluginAccessor.getEnabledModuleDescriptorsByClass(LayoutModuleDescriptor.class))
				if (layout.getCompleteKey().equals(key))
					layouts.add(layout);
		return layouts;
	}

	/**
	 * The location in the plug-in jar of this theme's decorator for a Confluence decorator (e.g.
	 * "/decorators/page.vmd"), or null when the theme does not replace it.
	 */
	public String getDecoratorPath(String anOverriddenPath)
	{
		for (LayoutModuleDescriptor layout : getLayouts())
			if (anOverriddenPath.equals(layout.getOverridingPath()))
				return layout.getDecoratorPath();
		return null;
	}
}
