/*
 * Static helpers for theme development mode. They decide, per theme, whether files come from a
 * configured external directory or from the plugin JAR, and they build the related paths and URLs.
 * Settings are read from ZenDeveloperSettings, and Confluence components are looked up from the
 * Spring container on each call.
 */
package com.alvolor.developer;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.spring.container.ContainerManager;
import com.alvolor.core.Zen;

import java.io.File;
import java.util.List;

public class ZenDeveloper {

	protected static final String CONFLUENCE_INSTALL_THEME_BASE_DIRECTORY = "themedev";
	protected static final String NO_RENDER_SERVLET_PATH = "/plugins/servlet/alvolor/zenservlet";

	public static String confluenceInstallFileLocation(String aThemeKey) {
		return CONFLUENCE_INSTALL_THEME_BASE_DIRECTORY + "/" + themeKeyOnly(aThemeKey);
	}

	public static String externalFileLocation(String aThemeKey) {
		return ZenDeveloperSettings.getExternalLocation(aThemeKey);
	};

	public static List getAvailableThemeDescriptors() {
		return getThemeManager().getAvailableThemeDescriptors();
	}

	public static BootstrapManager getBootstrapManager() {
		return (BootstrapManager) ContainerManager.getComponent("bootstrapManager");
	}

	public static String getContextPath() {
		return getBootstrapManager().getWebAppContextPath();
	}

	public static ThemeManager getThemeManager() {
		return (ThemeManager) ContainerManager.getComponent("themeManager");
	}

	public static boolean hasValidExternalFiles(String aThemeKey) {
		return new File(externalFileLocation(aThemeKey)).isDirectory();
	}

	public static boolean isZen(ThemeModuleDescriptor aDescriptor) {
		// Any value of the "zen" descriptor parameter, even an empty one, marks the theme.
		return aDescriptor.getParams().get("zen") != null;
	}

	public static Boolean shouldUseExternalFiles(String aThemeKey) {
		// Only the exact stored value "on" enables external files. If the configured directory is
		// missing, the JAR files are used instead and a warning is logged.
		boolean useExternal = "on".equals(ZenDeveloperSettings.shouldUseThemeDevEnv(aThemeKey));
		if (useExternal && !hasValidExternalFiles(aThemeKey)) {
			useExternal = false;
			Zen.logWarning("AlvoLor can't find external development directory " + 
				externalFileLocation(aThemeKey) + "; using JAR files instead." ); 
		}
		return useExternal;
	}

	public static String themeKeyOnly(String aThemeKey) {
		// Strips everything up to the first colon: "plugin:mytheme" becomes "mytheme", so
		// confluenceInstallFileLocation gives "themedev/mytheme". A key without a colon is
		// returned unchanged.
		int colon = aThemeKey.indexOf(':');
		return colon == -1 ? aThemeKey : aThemeKey.substring(colon + 1);
	}

	public static String zenDirectURL(String aThemeKey) {
		return getContextPath() + NO_RENDER_SERVLET_PATH;
	}
}
