package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's format settings manager (bean "formatSettingsManager"): the site's
 * patterns for dates and times, as java.text.SimpleDateFormat reads them.
 */
public class FormatSettingsManager
{
	/**
	 * Fixed here; Confluence reads the pattern from the site settings.
	 */
	public String getDateFormat()
	{
		return "MMM dd, yyyy";
	}

	public String getTimeFormat()
	{
		return "h:mm a";
	}
}
