package com.atlassian.confluence.util.i18n;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Stand-in for Confluence's i18n bean: the texts of one language, looked up by key in the loaded
 * plug-ins' bundles and then in the stand-in's own bundle of Confluence texts. A key with no text
 * answers itself.
 */
public class I18NBean
{
	private final Locale locale;
	private final ResourceBundle bundle;

	/**
	 * Confluence's I18NBean is an interface with no constructor. This stub is a class built over
	 * the given bundles, so code that calls this constructor only compiles against the stub.
	 */
	public I18NBean(Locale aLocale, List<ResourceBundle> theBundles)
	{
		locale = aLocale;
		bundle = new MergedBundle(theBundles);
	}

	public Locale getLocale()
	{
		return locale;
	}

	/** The text of the key, or the key itself when there is none; null for null. */
	public String getText(String aKey)
	{
		return getText(aKey, (Object[]) null);
	}

	/**
	 * The text of the key with the arguments put into its {0}, {1}... places (as
	 * java.text.MessageFormat does); the key itself when there is no text, null for null. With no
	 * arguments the text is given as it stands.
	 */
	public String getText(String aKey, Object[] theArguments)
	{
		if (aKey == null)
			return null;
		if (!bundle.containsKey(aKey))
			return aKey;
		String text = bundle.getString(aKey);
		if (theArguments == null || theArguments.length == 0)
			return text;
		try
		{
			return new MessageFormat(text, locale).format(theArguments);
		}
		catch (IllegalArgumentException e)
		{
			return text;
		}
	}

	public String getText(String aKey, List<?> theArguments)
	{
		return getText(aKey, theArguments == null ? null : theArguments.toArray());
	}

	/** All the texts of this bean as one bundle. */
	public ResourceBundle getResourceBundle()
	{
		return bundle;
	}

	/** The bundles as one: each key's text comes from the first bundle that has it. */
	private static class MergedBundle extends ResourceBundle
	{
		private final List<ResourceBundle> bundles;

		MergedBundle(List<ResourceBundle> theBundles)
		{
			bundles = theBundles;
		}

		@Override
		protected Object handleGetObject(String aKey)
		{
			for (ResourceBundle each : bundles)
				if (each.containsKey(aKey))
					return each.getObject(aKey);
			return null;
		}

		@Override
		public Enumeration<String> getKeys()
		{
			Set<String> keys = new LinkedHashSet<String>();
			for (ResourceBundle each : bundles)
				keys.addAll(each.keySet());
			return Collections.enumeration(keys);
		}
	}
}
