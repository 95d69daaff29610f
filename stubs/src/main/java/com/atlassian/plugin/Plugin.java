package com.atlassian.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for a loaded Atlassian plug-in: its key, name and version, the class loader of its jar
 * and the module descriptors the host created from its atlassian-plugin.xml.
 */
public class Plugin
{
	private final String key;
	private final String name;
	private final PluginInformation pluginInformation;
	private final ClassLoader classLoader;
	private final Date dateLoaded = new Date();
	private final List<ModuleDescriptor<?>> moduleDescriptors = new ArrayList<ModuleDescriptor<?>>();

	public Plugin(String aKey, String aName, String aVersion, ClassLoader aClassLoader)
	{
		key = aKey;
		name = aName;
		pluginInformation = new PluginInformation(aVersion);
		classLoader = aClassLoader;
	}

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public PluginInformation getPluginInformation()
	{
		return pluginInformation;
	}

	public ClassLoader getClassLoader()
	{
		return classLoader;
	}

	/** When this plug-in was loaded (when the host created it). */
	public Date getDateLoaded()
	{
		return dateLoaded;
	}

	/** A file of the plug-in's jar, by its path in the jar (no leading slash), or null. */
	public InputStream getResourceAsStream(String aName)
	{
		return classLoader.getResourceAsStream(aName);
	}

	/** Adds a module the host created from the plug-in's descriptor (after its init). */
	public void addModuleDescriptor(ModuleDescriptor<?> aDescriptor)
	{
		moduleDescriptors.add(aDescriptor);
	}

	public Collection<ModuleDescriptor<?>> getModuleDescriptors()
	{
		return Collections.unmodifiableList(moduleDescriptors);
	}
}
