/*
 * Process-wide cache of CSS strings keyed by string, shared by all callers through a synchronized
 * map, and emptied all at once by resetCssCache.
 */
package com.alvolor.theme.settings;

import com.alvolor.core.Zen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThemeCssCache {
	/**
	 * Initial capacity of 1500 entries; it still grows past that.
	 */
	protected static Map<String, String> cssCache = Collections.synchronizedMap(new HashMap<String, String>(1500));

	protected static Map<String, String> getCssCache() {
		return cssCache;
	}

	public static void resetCssCache() {
		cssCache.clear();
	}

	public static String get(Object key) {
		return getCssCache().get(key);
	}

	public static void set(String key, String value) {
		// Every store is timestamped in the log with its key.
		Zen.timestamp("Caching: " + key);
		getCssCache().put(key, value);
	}
}
