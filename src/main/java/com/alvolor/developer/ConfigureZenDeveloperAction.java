/*
 * Web action for per-theme developer settings. configThemeDev returns "input" to show the form,
 * and the setters take themeKey, externalLocation and shouldUseThemeDevEnv. execute then writes
 * both values to ZenDeveloperSettings under that theme key and returns "success". The remaining
 * public methods are per-theme lookups for the view, delegating to ZenDeveloper,
 * ZenDeveloperSettings or the layout helper.
 */
package com.alvolor.developer;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.util.LayoutHelper;
import com.atlassian.spring.container.ContainerManager;

import java.util.List;

public class ConfigureZenDeveloperAction extends AbstractSpaceAction {

	/**
	 * Both fields start empty, so execute stores empty strings for any value that was not set
	 * before it runs.
	 */
	protected String shouldUseThemeDevEnv = "";
	protected String externalLocation = "";
	protected String themeKey;

	public String getThemeKey() {
		return themeKey;
	}

	public void setThemeKey(String aThemeKey) {
		themeKey = aThemeKey;
	}

	public String configThemeDev() throws Exception {
		return "input";
	}

	public String getConfiguredExternalLocation(String aThemeKey) {
		return ZenDeveloperSettings.getExternalLocation(aThemeKey);
	}

	public String configuredToUseThemeDevEnv(String aThemeKey) {
		return ZenDeveloperSettings.shouldUseThemeDevEnv(aThemeKey);
	}

	public String execute() throws Exception {
		ZenDeveloperSettings.setExternalLocation(getThemeKey(), getExternalLocation());
		ZenDeveloperSettings.setUseThemeDevEnv(getThemeKey(), getShouldUseThemeDevEnv());
		return "success";
	}

	/**
	 * The layout helper is fetched from the Spring container on each call rather than held in a
	 * field.
	 */
	public static LayoutHelper getLayoutHelper() {
		return (LayoutHelper) ContainerManager.getComponent("layoutHelper");
	}

	public boolean hasIcon(ThemeModuleDescriptor aDescriptor) {
		return getLayoutHelper().hasIcon(aDescriptor);
	}

	public boolean hasValidExternalFiles(String aThemeKey) {
		return ZenDeveloper.hasValidExternalFiles(aThemeKey);
	}

	public boolean isZen(ThemeModuleDescriptor aDescriptor) {
		return ZenDeveloper.isZen(aDescriptor);
	}

	public List getAvailableThemeDescriptors() {
		return ZenDeveloper.getAvailableThemeDescriptors();
	}

	public String getExternalLocation() {
		return externalLocation;
	}

	public String getShouldUseThemeDevEnv() {
		return shouldUseThemeDevEnv;
	}

	public void setExternalLocation(String aExternalLocation) {
		externalLocation = aExternalLocation;
	}

	public void setShouldUseThemeDevEnv(String aShouldUseThemeDevEnvValue) {
		shouldUseThemeDevEnv = aShouldUseThemeDevEnvValue;
	}
}
