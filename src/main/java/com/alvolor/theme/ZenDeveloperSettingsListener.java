/*
 * Callback that implementers receive, with no arguments, when Zen developer settings change.
 */
package com.alvolor.theme;

public interface ZenDeveloperSettingsListener {
	void zenDeveloperSettingsChanged();
}
