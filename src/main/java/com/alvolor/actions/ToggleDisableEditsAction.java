/*
 * Flips the disable-edits theme setting on each call and always returns success.
 */
package com.alvolor.actions;

import com.alvolor.theme.settings.ZenThemeSettings;

public class ToggleDisableEditsAction extends SettingsMenuItemAction {
	public String execute() throws Exception {
		ZenThemeSettings.toggleDisableEdits();
		return "success";
	}
}
