package com.atlassian.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Atlassian core's properties helper: reads a properties file from a stream.
 */
public class PropertyUtils
{
	/**
	 * Loads the properties and closes the stream. A read error leaves the properties read so far.
	 */
	public static Properties getPropertiesFromStream(InputStream in)
	{
		Properties properties = new Properties();
		try
		{
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			// what was read before the error stands
		}
		return properties;
	}
}
