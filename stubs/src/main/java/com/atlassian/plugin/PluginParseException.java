package com.atlassian.plugin;

/**
 * Stand-in for the plug-in framework's error about a module element that cannot be read.
 */
public class PluginParseException extends Exception
{
	public PluginParseException(String aMessage)
	{
		super(aMessage);
	}
}
