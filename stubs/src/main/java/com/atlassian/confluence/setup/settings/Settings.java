package com.atlassian.confluence.setup.settings;

import com.atlassian.confluence.core.TimeZone;

/**
 * Stand-in for Confluence's global settings: the site's base URL (set by the host), its title,
 * default time zone (the JVM's) and how many attachments an upload form offers.
 */
public class Settings
{
	private volatile String baseUrl = "http://127.0.0.1:8090";
	private final String siteTitle = "Confluence";

	public String getBaseUrl()
	{
		return baseUrl;
	}

	/** E.g. "http://127.0.0.1:8090", with the context path and no trailing slash. */
	public void setBaseUrl(String aBaseUrl)
	{
		baseUrl = aBaseUrl;
	}

	public String getSiteTitle()
	{
		return siteTitle;
	}

	public TimeZone getTimeZone()
	{
		return TimeZone.getInstance(java.util.TimeZone.getDefault().getID());
	}

	/**
	 * Fixed here; Confluence administrators can change it.
	 */
	public int getMaxAttachmentsInUI()
	{
		return 5;
	}
}
