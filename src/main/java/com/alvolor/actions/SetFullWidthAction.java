/*
 * Records whether the current user wants the full-width layout, taken from useFullWidth. A missing
 * parameter leaves the primitive false, and false is stored.
 */
package com.alvolor.actions;

import com.alvolor.theme.settings.ZenThemeSettings;

public class SetFullWidthAction extends SettingsMenuItemAction {
	protected boolean useFullWidth;

	public String execute() throws Exception {
		ZenThemeSettings.setUserWantsFullWidth(getUseFullWidth());
		return "success";
	}

	public boolean getUseFullWidth() {
		return useFullWidth;
	}

	public void setUseFullWidth(boolean useFullWidth) {
		this.useFullWidth = useFullWidth;
	}
}
