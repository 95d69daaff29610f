/*
 * Backs the site-wide Zen settings form: execute loads the current values from ZenThemeSettings
 * and Zen into string fields and returns input so the form is shown, and save writes the bound
 * fields back. Checkbox options are loaded as "checked" or null and saved as strings, except
 * profiling, which is converted to a boolean before it reaches Zen. validate adds an action error
 * for anyone who is not a Confluence administrator.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.alvolor.core.Zen;
import com.alvolor.developer.ZenDeveloperSettings;
import com.alvolor.theme.settings.ThemeProperties;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenString;

import java.util.ArrayList;
import java.util.List;

/**
 * Web action for the global Zen settings.
 */
public class ZenSettingsGlobalAction extends ConfluenceActionSupport {

    protected String siteMasterSpaceKey;
    protected String spaceDefaultIconTarget;
    protected String hideToolbarGroups;
    /**
     * Start as empty strings so their getters give a non-null value before execute or form binding
     * sets them.
     */
    protected String draftsDisabled = "";
    protected String quickSearchSpaceOnly = "";
    protected String performanceProfiling = "";
    protected String performanceOptimization = "";

    public String execute() throws Exception {
        setSiteMasterSpaceKey(ZenThemeSettings.getSiteMasterSpaceKey());
        setSpaceDefaultIconTarget(ZenThemeSettings.getSpaceDefaultLogoTarget());
        setHideToolbarGroups(ZenThemeSettings.hideToolbarGroupNames());
        setDraftsDisabled(ZenThemeSettings.getDraftsDisabledSetting());
        // Stored as "checked" when on and null when off, replacing the empty-string default.
        setQuickSearchSpaceOnly(ZenThemeSettings.isQuickSearchSpaceOnly() ? "checked" : null);
        setPerformanceProfiling(Zen.isProfilingOn() ? "checked" : null);
        setPerformanceOptimization(ZenThemeSettings.isPerformanceOptimized() ? "checked" : null);
        return "input";
    }

    /**
     * @return true if the caches are enabled.
     */
    public boolean getCachesEnabled() {
        return ZenDeveloperSettings.cachesEnabled();
    }

    public String getDraftsDisabled() {
        return draftsDisabled;
    }

    public void setDraftsDisabled(String draftsDisabled) {
        this.draftsDisabled = draftsDisabled;
    }

    public String getHideToolbarGroups() {
        return hideToolbarGroups;
    }

    public void setHideToolbarGroups(String hideToolbarGroups) {
        this.hideToolbarGroups = hideToolbarGroups;
    }

    /**
     * Names from the comma-separated list that match no group; an empty list means every name
     * resolved.
     */
    public List<String> getInvalidHideToolbarGroups() {
        List<String> errors = new ArrayList<String>();
        for (String groupName : ZenString.splitCommaSeparated(getHideToolbarGroups())) {
            // Each name from the split is looked up on its own, so a list naming groups x and y
            // where only x exists gives [y].
            if (Zen.getGroup(groupName) == null) {
                errors.add(groupName);
            }
        }
        return errors;
    }

    public String getPerformanceOptimization() {
        return performanceOptimization;
    }

    public void setPerformanceOptimization(String performanceOptimization) {
        this.performanceOptimization = performanceOptimization;
    }

    public String getPerformanceProfiling() {
        return performanceProfiling;
    }

    public void setPerformanceProfiling(String performanceProfiling) {
        this.performanceProfiling = performanceProfiling;
    }

    public String getQuickSearchSpaceOnly() {
        return quickSearchSpaceOnly;
    }

    public void setQuickSearchSpaceOnly(String quickSearchSpaceOnly) {
        this.quickSearchSpaceOnly = quickSearchSpaceOnly;
    }

    public String getSiteMasterSpaceKey() {
        return siteMasterSpaceKey;
    }

    public void setSiteMasterSpaceKey(String siteMasterSpaceKey) {
        this.siteMasterSpaceKey = siteMasterSpaceKey;
    }

    public String getSiteMasterSpaceName() {
        // Resolves the display name from the stored key on each call.
        return Zen.getSpaceName(getSiteMasterSpaceKey());
    }

    public String getSpaceDefaultIconTarget() {
        return spaceDefaultIconTarget;
    }

    public void setSpaceDefaultIconTarget(String spaceDefaultIconTarget) {
        this.spaceDefaultIconTarget = spaceDefaultIconTarget;
    }

    /**
     * Fetched from Zen on every call; nothing is cached here.
     */
    public List<Space> getSpaces() {
        return Zen.getViewableSpaces();
    }

    public String save() throws Exception {
        // Settings are written one after another in this order from the fields bound by the form.
        ZenThemeSettings.setSiteMasterSpaceKey(getSiteMasterSpaceKey());
        ZenThemeSettings.setSpaceDefaultLogoTarget(getSpaceDefaultIconTarget());
        ZenThemeSettings.setHideToolbarGroupNames(getHideToolbarGroups());
        ZenThemeSettings.setDraftsDisabled(getDraftsDisabled());
        ZenThemeSettings.setQuickSearchSpaceOnly(getQuickSearchSpaceOnly());
        // Profiling alone is set through Zen and takes a boolean, so the form string is converted
        // by ThemeProperties.booleanValue; the other options are stored as their raw strings.
        Zen.setPerformanceProfiling(ThemeProperties.booleanValue(getPerformanceProfiling()));
        ZenThemeSettings.setPerformanceOptimized(getPerformanceOptimization());
        return "success";
    }

    /**
     * Base validation runs first, then a non-administrator gets an action error added after any
     * errors it produced.
     */
    public void validate() {
        super.validate();
        if (!Zen.isConfluenceAdministrator()) {
            addActionError(getText("config.insufficient.permissions"));
        }
    }
}
