/*
 * Reads four string attributes from a plugin module's XML element: a resource location, a CSS list
 * for all media, a CSS list for print, and a scripts list. It exposes them through getters and
 * setters. init fills the base descriptor first, then stores the attributes, then resets the
 * ZenThemeSettings caches. getModule builds the ZenPlugin from the declared module class each time
 * it is called.
 */
package com.alvolor.module;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.ZenThemeSettings;

import org.dom4j.Element;

public class ZenModuleDescriptor extends AbstractModuleDescriptor<ZenPlugin> {
    public static final String ZEN_RESOURCES_KEY = "zen-resources";
    public static final String CSS_ALL_MEDIA_KEY = "css-all";
    public static final String CSS_PRINT_MEDIA_KEY = "css-print";
    public static final String JAVASCRIPT_KEY = "scripts";

    protected String zenResourceLocation;
    protected String cssAllMediaFileList;
    protected String cssPrintMediaFileList;
    protected String scriptsFileList;

    public ZenModuleDescriptor(ModuleFactory moduleFactory)
    {
        super(moduleFactory);
    }

    public String getCssAllMediaFileList()
    {
        return cssAllMediaFileList;
    }

    public String getCssPrintMediaFileList()
    {
        return cssPrintMediaFileList;
    }

    public ZenPlugin getModule()
    {
        // Returns null when Zen.isSet rejects the module class name. Otherwise it asks the module
        // factory on every call, with nothing cached here, and casts the result to ZenPlugin.
        return Zen.isSet(moduleClassName) ? (ZenPlugin)moduleFactory.createModule(moduleClassName, this) : null;
    }

    public String getZenResourceLocation()
    {
        return zenResourceLocation;
    }

    public String getScriptsFileList()
    {
        return scriptsFileList;
    }

    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        // super.init runs first so the base descriptor fields are set before the Zen attributes
        // are read.
        super.init(plugin, element);
        // dom4j's attributeValue returns null for an absent attribute, so any of the four fields
        // may end up null.
        setZenResourceLocation(element.attributeValue(ZEN_RESOURCES_KEY));
        setCssAllMediaFileList(element.attributeValue(CSS_ALL_MEDIA_KEY));
        setCssPrintMediaFileList(element.attributeValue(CSS_PRINT_MEDIA_KEY));
        setScriptsFileList(element.attributeValue(JAVASCRIPT_KEY));
        // The cache reset comes last, after all four new values are stored.
        ZenThemeSettings.resetCaches();
    }

    public void setCssAllMediaFileList(String cssAllMediaFileList)
    {
        this.cssAllMediaFileList = cssAllMediaFileList;
    }

    public void setCssPrintMediaFileList(String cssPrintMediaFileList)
    {
        this.cssPrintMediaFileList = cssPrintMediaFileList;
    }

    public void setZenResourceLocation(String resources)
    {
        zenResourceLocation = resources;
    }

    public void setScriptsFileList(String scriptsFileList)
    {
        this.scriptsFileList = scriptsFileList;
    }

}
