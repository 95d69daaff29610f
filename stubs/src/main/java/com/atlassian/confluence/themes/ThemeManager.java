package com.atlassian.confluence.themes;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Confluence's theme manager (bean "themeManager"): the themes of the loaded
 * plug-ins, the site's global theme and each space's own theme, by the theme module's complete
 * key. A space without a theme of its own uses the global one; no global theme is Confluence's
 * default look.
 */
public class ThemeManager
{
	private PluginAccessor pluginAccessor;
	private volatile String globalThemeKey;
	private final Map<String, String> spaceThemeKeys = new ConcurrentHashMap<String, String>();

	public void setPluginAccessor(PluginAccessor aPluginAccessor)
	{
		pluginAccessor = aPluginAccessor;
	}

	public List<ThemeModuleDescriptor> getAvailableThemeDescriptors()
	{
		return pluginAccessor.getEnabledModuleDescriptorsByClass(ThemeModuleDescriptor.class);
	}

	/** The global theme's complete key, or null for Confluence's default look. */
	public String getGlobalThemeKey()
	{
		return globalThemeKey;
	}

	/** The space's own theme key, or null when it uses the global theme. */
	public String getSpaceThemeKey(String aSpaceKey)
	{
		return spaceThemeKeys.get(aSpaceKey);
	}

	/** Gives the space a theme of its own; null puts it back on the global theme. */
	public void setSpaceTheme(String aSpaceKey, String aThemeKey)
	{
		if (aThemeKey == null)
			spaceThemeKeys.remove(aSpaceKey);
		else
			spaceThemeKeys.put(aSpaceKey, aThemeKey);
	}
}
