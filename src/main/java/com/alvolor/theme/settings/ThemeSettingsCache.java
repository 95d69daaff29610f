package com.alvolor.theme.settings;

import com.atlassian.confluence.pages.AbstractPage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the theme settings built for each settings cache key (see
 * ZenThemeSettings.getSettingsCacheKey) until the cache is reset.
 */
public class ThemeSettingsCache
{
	/**
	 * The map is synchronised for single calls only; entries stay until a reset.
	 */
	protected static Map<String, ZenThemeSettings> settingsCache = Collections.synchronizedMap(new HashMap<String, ZenThemeSettings>());

	public static ZenThemeSettings get(String key)
	{
		// Null when nothing is cached for the key.
		return settingsCache.get(key);
	}

	public static void set(String key, ZenThemeSettings settings)
	{
		settingsCache.put(key, settings);
	}

	/**
	 * Drops every cached settings entry.
	 */
	public static void resetSettingsCache()
	{
		settingsCache.clear();
	}

	/**
	 * Drops the entry that ZenThemeSettings.getSettings(AbstractPage) uses for the page, so the
	 * page's design overrides are read again. The key is made from the brand, the space and the
	 * page, so the space's and other pages' entries stay.
	 */
	public static void resetSettingsCache(AbstractPage page)
	{
		// A null page throws. The key includes the page's space, so only an entry cached under the
		// page's current space is removed.
		settingsCache.remove(ZenThemeSettings.getSettingsCacheKey(page, page.getSpace()));
	}
}
