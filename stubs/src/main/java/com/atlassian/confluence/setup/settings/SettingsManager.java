package com.atlassian.confluence.setup.settings;

/**
 * Stand-in for Confluence's settings manager (bean "settingsManager"): the site's global settings.
 */
public class SettingsManager
{
	private final Settings globalSettings = new Settings();

	public Settings getGlobalSettings()
	{
		return globalSettings;
	}
}
