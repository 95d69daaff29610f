package com.atlassian.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Stand-in for Atlassian core's class-path lookups: a resource is sought through the thread's
 * context class loader first, then through the loader of the class given.
 */
public class ClassLoaderUtils
{
	/**
	 * The resource's URL, or null when neither loader has it. Names are taken from the class-path
	 * root; a leading "/" is dropped.
	 */
	public static URL getResource(String name, Class<?> callingClass)
	{
		String path = rootPath(name);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		URL url = context == null ? null : context.getResource(path);
		if (url == null)
		{
			url = callingClass.getClassLoader().getResource(path);
		}
		return url;
	}

	/**
	 * An open stream on the resource, or null when neither loader has it.
	 */
	public static InputStream getResourceAsStream(String name, Class<?> callingClass)
	{
		URL url = getResource(name, callingClass);
		try
		{
			return url == null ? null : url.openStream();
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	/**
	 * Every resource of that name the context class loader finds, or, when it finds none, every one
	 * the class's loader finds.
	 */
	public static Enumeration<URL> getResources(String name, Class<?> callingClass) throws IOException
	{
		String path = rootPath(name);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		if (context != null)
		{
			Enumeration<URL> urls = context.getResources(path);
			if (urls.hasMoreElements())
			{
				return urls;
			}
		}
		return callingClass.getClassLoader().getResources(path);
	}

	private static String rootPath(String name)
	{
		return name.startsWith("/") ? name.substring(1) : name;
	}
}
