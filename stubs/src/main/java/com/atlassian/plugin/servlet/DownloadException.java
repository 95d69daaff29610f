package com.atlassian.plugin.servlet;

/**
 * Stand-in for the plug-in framework's error while serving a download.
 */
public class DownloadException extends Exception
{
	public DownloadException(String aMessage)
	{
		super(aMessage);
	}
}
