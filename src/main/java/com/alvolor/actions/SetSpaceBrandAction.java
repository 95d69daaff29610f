/*
 * Stores the brand request parameter as the theme brand for the space identified by getKey, then
 * always returns success.
 */
package com.alvolor.actions;

import com.alvolor.theme.settings.ZenThemeSettings;

public class SetSpaceBrandAction extends SpaceSettingsMenuItemAction {
	protected String brand;

	public String execute() throws Exception {
		ZenThemeSettings.setBrand(getKey(), getBrand());
		return "success";
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}
