package com.atlassian.confluence.servlet.simpledisplay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Confluence's converted path: where a path converter sends a request, a path in the
 * application plus request parameters.
 */
public class ConvertedPath
{
	private final String path;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public ConvertedPath(String aPath)
	{
		path = aPath;
	}

	public void addParameter(String aName, String aValue)
	{
		parameters.put(aName, aValue);
	}

	/** The path and its parameters as a query, both URL-encoded: what the host forwards to. */
	public String getUrl()
	{
		StringBuilder url = new StringBuilder();
		String separator = "?";
		try
		{
			url.append(URLEncoder.encode(path, "UTF-8").replace("%2F", "/"));
			for (Map.Entry<String, String> parameter : parameters.entrySet())
			{
				url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
				separator = "&";
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
