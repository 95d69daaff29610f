package com.alvolor.admin;

import com.atlassian.core.util.PropertyUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Facts about this build of the plug-in, read from the zen-build.properties resource that the
 * build fills in.
 */
public class ZenBuild
{
	public static final String BUILD_PROPERTIES = "/zen-build.properties";
	public static final String BUILD_DATE_KEY = "build.date";
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Returns the day the plug-in was built, e.g. "2024-03-31". The build stamps a timestamp such
	 * as "2024-03-31T09:15:00Z" and only its date is kept. Null when the resource is missing or
	 * was not filled in with a date.
	 */
	public static String getFormattedBuildDate()
	{
		String stamp = readBuildProperties().getProperty(BUILD_DATE_KEY);
		if (stamp == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Strict parsing refuses impossible dates such as month 13 instead of rolling them into
		// the next year, so a malformed stamp gives null.
		format.setLenient(false);
		try
		{
			// parse reads the leading date and ignores the time of day that follows it.
			return format.format(format.parse(stamp.trim()));
		}
		catch (ParseException ex)
		{
			return null;
		}
	}

	protected static Properties readBuildProperties()
	{
		InputStream in = ZenBuild.class.getResourceAsStream(BUILD_PROPERTIES);
		// A missing resource reads as no properties, so the build date comes back null instead of
		// failing.
		return in == null ? new Properties() : PropertyUtils.getPropertiesFromStream(in);
	}
}
