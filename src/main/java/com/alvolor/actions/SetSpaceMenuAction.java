/*
 * Stores, for the space identified by getKey, the key of the space whose menu it should use, taken
 * from spaceKeyForMenu. It always returns success.
 */
package com.alvolor.actions;

import com.alvolor.theme.settings.ZenThemeSettings;

public class SetSpaceMenuAction extends SpaceSettingsMenuItemAction {
	protected String spaceKeyForMenu;

	public String execute() throws Exception {
		ZenThemeSettings.setSpaceKeyForMenu(getKey(), getSpaceKeyForMenu());
		return "success";
	}

	public String getSpaceKeyForMenu() {
		return spaceKeyForMenu;
	}

	public void setSpaceKeyForMenu(String spaceKeyForMenu) {
		this.spaceKeyForMenu = spaceKeyForMenu;
	}
}
