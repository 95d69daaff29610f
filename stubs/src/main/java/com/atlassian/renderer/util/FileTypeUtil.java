package com.atlassian.renderer.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Atlassian renderer's file-type helper: the MIME type of a file by the extension
 * of its name.
 */
public class FileTypeUtil
{
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static
	{
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("ico", "image/x-icon");
		TYPES.put("svg", "image/svg+xml");
		TYPES.put("css", "text/css");
		TYPES.put("js", "application/javascript");
		TYPES.put("html", "text/html");
		TYPES.put("htm", "text/html");
		TYPES.put("txt", "text/plain");
		TYPES.put("json", "application/json");
		TYPES.put("zip", "application/zip");
		TYPES.put("woff", "font/woff");
		TYPES.put("woff2", "font/woff2");
		TYPES.put("ttf", "font/ttf");
		TYPES.put("eot", "application/vnd.ms-fontobject");
	}

	/**
	 * The type for the name's extension (any case; a path works too), or application/octet-stream
	 * for an unknown or missing extension.
	 */
	public static String getContentType(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null : TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
		return type == null ? "application/octet-stream" : type;
	}
}
