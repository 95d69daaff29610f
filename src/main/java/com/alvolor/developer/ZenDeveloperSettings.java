/*
 * Stores theme developer settings and a global cache switch in Bandana under the global Confluence
 * context, and notifies registered listeners after each write. Per-theme values use keys built
 * from "zen.developer:" plus the theme key plus ":" and then "toggle" or "location". Readers pass
 * false to getValue, so values are read from the global context only. Listeners live in a static
 * list created on first use and are called in registration order.
 */
package com.alvolor.developer;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.ZenDeveloperSettingsListener;

import java.util.ArrayList;
import java.util.List;

public class ZenDeveloperSettings {

	public static final String ZEN_DEVELOPER_KEY = "zen.developer";
	public static final String THEMEDEV_TOGGLE_KEY = "toggle";
	public static final String EXTERNAL_LOCATION_KEY = "location";
	public static final String DISABLE_CACHES_KEY = "zen.disable.caches";
	public static final String ENABLE_THEMEDEV_ON_VALUE = "on";

	protected static List<ZenDeveloperSettingsListener> listeners;

	protected static List<ZenDeveloperSettingsListener> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<ZenDeveloperSettingsListener>();
		}
		return listeners;
	}

	public static void addListener(ZenDeveloperSettingsListener aListener) {
		getListeners().add(aListener);
	}

	public static void removeListener(ZenDeveloperSettingsListener aListener) {
		getListeners().remove(aListener);
	}

	protected static void notifyListeners() {
		// Listeners run on the caller's thread after the Bandana write, so they already see the
		// new value.
		for (ZenDeveloperSettingsListener listener : getListeners()) {
			listener.zenDeveloperSettingsChanged();
		}
	}

	public static boolean cachesEnabled() {
		String cacheSetting = (String) getBandanaManager().getValue(new ConfluenceBandanaContext(), DISABLE_CACHES_KEY, false);
		// Caches are on only when the disable flag is unset or empty and Zen is not in developer
		// mode. Any non-empty stored value disables them.
		return (! TextUtils.stringSet(cacheSetting)) && !Zen.isDeveloperMode();
	}

	public static void disableCaches() {
		getBandanaManager().setValue(new ConfluenceBandanaContext(), DISABLE_CACHES_KEY, "on");
		notifyListeners();
	}

	public static void enableCaches() {
		// Storing null clears the disable flag, which cachesEnabled then treats as unset.
		getBandanaManager().setValue(new ConfluenceBandanaContext(),DISABLE_CACHES_KEY, null);
		notifyListeners();
	}

	protected static BandanaManager getBandanaManager() {
		return (BandanaManager) ContainerManager.getComponent("bandanaManager");
	}

	protected static String getBandanaKey(final String themeKey) {
		// For theme key "mytheme" this yields "zen.developer:mytheme:", to which "toggle" or
		// "location" is appended.
		return ZEN_DEVELOPER_KEY + ":" + themeKey + ":";
	}

	protected static String getExternalDevelopmentKey(final String themeKey) {
		return getBandanaKey(themeKey) + THEMEDEV_TOGGLE_KEY;
	}

	protected static String getExternalLocationKey(final String themeKey) {
		return getBandanaKey(themeKey) + EXTERNAL_LOCATION_KEY;
	}

	public static String getExternalLocation(final String themeKey) {
		return (String) getBandanaManager().getValue(new ConfluenceBandanaContext(), getExternalLocationKey(themeKey), false);
	}

	public static void setExternalLocation(final String themeKey, final String location) {
		getBandanaManager().setValue(new ConfluenceBandanaContext(), getExternalLocationKey(themeKey), location);
		notifyListeners();
	}

	public static void setUseThemeDevEnv(final String themeKey, final String themeDevEnabled) {
		getBandanaManager().setValue(new ConfluenceBandanaContext(), getExternalDevelopmentKey(themeKey), themeDevEnabled);
		notifyListeners();
	}

	public static String shouldUseThemeDevEnv(final String themeKey) {
		final String shouldUseThemeDev = (String) getBandanaManager().getValue(new ConfluenceBandanaContext(), getExternalDevelopmentKey(themeKey), false);
		// An empty stored string is reported as null, so callers see either null or a non-empty
		// value such as "on".
		return TextUtils.stringSet(shouldUseThemeDev) ? shouldUseThemeDev : null;
	}
}
