/*
 * Base class for settings held in a properties file. Each subclass names the file and may replace
 * how defaultSettings reads it. Settings are loaded once, on first access through getSettings, and
 * then kept in memory. set changes only that in-memory map, never the file. Static helpers parse
 * strings as booleans and integers.
 */
package com.alvolor.theme.settings;

import com.atlassian.core.util.PropertyUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.ThemeResource;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class ThemeProperties {
	protected static final String YES = "yes";
	protected static final String NO = "no";
	protected static final String ON = "on";
	protected static final String OFF = "off";
	protected static final String TRUE = "true";
	protected static final String FALSE = "false";

	public static final String ZEN_CONFIGURATION_ROOT = "Zen Configuration";

	public static boolean booleanValue(String value) {
		/** True, Yes, and On are all acceptable as boolean values */
		return YES.equalsIgnoreCase(value) || TRUE.equalsIgnoreCase(value) || ON.equalsIgnoreCase(value);
	}

	public static boolean booleanValue(String value, boolean defaultValue) {
		// An unset value gives the default; any set value that is not yes, true or on is false.
		return Zen.isSet(value) ? booleanValue(value) : defaultValue;
	}

	/**
	 * Null or non-numeric text gives 0, because Integer.parseInt throws NumberFormatException for
	 * both.
	 */
	public static int integerValue(String value) {
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException ex) {
			return 0;
		}
	}

	public static String valueFromBoolean(boolean aBoolean) {
		// Booleans are stored as "yes" or "no", which booleanValue reads back.
		return aBoolean ? YES : NO;
	}

	protected Map defaultSettings() {
		try {
			// The default reads the file through ThemeResource, so the location depends on
			// developer mode; a missing file gives empty settings.
			return PropertyUtils.getPropertiesFromStream(ThemeResource.themeResource(getPropertiesFile()));
		}
		catch (FileNotFoundException e) {
			Zen.logError("Failed to read theme settings from file: " + getPropertiesFile(), e);
			return new Properties();
		}
	}

	protected Map settings;

	public String get(String key) {
		return (String)getSettings().get(key);
	}

	public boolean getBoolean(String key) {
		return booleanValue(get(key));
	}

	public int getInteger(String key) {
		return integerValue(get(key));
	}

	abstract protected String getPropertiesFile();

	protected Map getSettings() {
		// Loaded lazily on first access and cached; setSettings can replace or clear the cache.
		if (settings == null) settings = defaultSettings();
		return settings;
	}

	public Map getSettingsCopy() {
		// Shallow copy, so adding or removing keys in the copy does not change the cached
		// settings.
		return new HashMap(getSettings());
	 }

	/** Can be used to test for boolean values. */
	public boolean is(String key) {
		return booleanValue(get(key));
	}

	public void set(String aKey, boolean aBoolean) {
		getSettings().put(aKey, valueFromBoolean(aBoolean));
	}

	public void set(String key, Object value) {
		getSettings().put(key, value);
	}

	protected void setSettings(Map settings) {
		this.settings = settings;
	}
 }
