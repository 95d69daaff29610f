package com.atlassian.confluence.setup;

import standin.Home;


/**
 * Stand-in for Confluence's bootstrap manager (bean "bootstrapManager"): the web application's
 * context path, set by the host ("" by default), the home folders and the build number.
 */
public class BootstrapManager
{
	/** The build number the stand-in gives for the Confluence 5.10 it stands for. */
	public static final String BUILD_NUMBER = "5100";

	private volatile String webAppContextPath = "";

	public String getWebAppContextPath()
	{
		return webAppContextPath;
	}

	public void setWebAppContextPath(String aContextPath)
	{
		webAppContextPath = aContextPath;
	}

	public String getConfluenceHome()
	{
		return Home.get().getPath();
	}

	public String getBuildNumber()
	{
		return BUILD_NUMBER;
	}
}
