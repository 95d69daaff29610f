package com.atlassian.plugin;

/**
 * Stand-in for the plug-in information of atlassian-plugin.xml (plugin-info): here only the
 * plug-in's version.
 */
public class PluginInformation
{
	private final String version;

	public PluginInformation(String aVersion)
	{
		version = aVersion;
	}

	public String getVersion()
	{
		return version;
	}
}
