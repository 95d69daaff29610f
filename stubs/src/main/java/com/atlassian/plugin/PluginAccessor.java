package com.atlassian.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the plug-in framework's accessor (bean "pluginAccessor"): the plug-ins the host
 * has loaded, all enabled, and their modules.
 */
public class PluginAccessor
{
	private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();

	/** Adds a plug-in the host has loaded, with its module descriptors already added. */
	public void addPlugin(Plugin aPlugin)
	{
		plugins.add(aPlugin);
	}

	public List<Plugin> getEnabledPlugins()
	{
		return Collections.unmodifiableList(plugins);
	}

	/** Every module of every plug-in whose descriptor is of that class (or a subclass). */
	public <D> List<D> getEnabledModuleDescriptorsByClass(Class<D> aDescriptorClass)
	{
		List<D> result = new ArrayList<D>();
		for (Plugin plugin : plugins)
			for (ModuleDescriptor<?> descriptor : plugin.getModuleDescriptors())
				if (aDescriptorClass.isInstance(descriptor))
					result.add(aDescriptorClass.cast(descriptor));
		return result;
	}

	/** The first plug-in jar holding that resource path, searched in load order; null if none. */
	public InputStream getDynamicResourceAsStream(String aResourcePath)
	{
		for (Plugin plugin : plugins)
		{
			InputStream in = plugin.getResourceAsStream(aResourcePath);
			if (in != null)
				return in;
		}
		return null;
	}
}
