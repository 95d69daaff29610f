/*
 * Administers brand plug-ins: it lists them, uploads new ones from multipart .zip files, copies,
 * upgrades and removes them, and picks the site default. Each mutating command calls BrandPlugin
 * or BrandProperties and then ZenThemeSettings.resetCaches; upload and setDefault also call
 * BrandPlugin.resetBrands first. Failures from the plug-in layer become action errors with the
 * "error" result, and the cache resets are then skipped. The servlet request is injected through
 * ServletRequestAware, and upload reads it as a MultiPartRequestWrapper. validate records an error
 * for non-administrators.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.webwork.interceptor.ServletRequestAware;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.theme.settings.BrandProperties;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenFile;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BrandPluginsAction extends ConfluenceActionSupport implements ServletRequestAware {

    protected HttpServletRequest servletRequest;
    protected String brandName;
    protected String newBrandName;


    /**
     * In developer mode every brand reports "In Development"; otherwise it reports the plug-in's
     * build number, or null when no plug-in has that name.
     */
    public String buildNumber(String brandName) {
        if(Zen.isDeveloperMode()) {
            return "In Development";
        }
        BrandPlugin brand = BrandPlugin.getPlugin(brandName);
        return brand == null ? null : brand.getBuildNumber();
    }

    /**
     * Caches are reset only after a successful copy; on failure the exception message is shown and
     * the method returns at once.
     */
    public String copy() throws Exception {
        try {
            BrandPlugin.copy(getBrandName(), getNewBrandName());
        } catch (Exception ex) {
            addActionError(ex.getMessage());
            return "error";
        }
        ZenThemeSettings.resetCaches();
        return SUCCESS;
    }

    public String getBrandName() {
        return brandName;
    }

    public List<String> getBrands() {
        return BrandProperties.getAvailableBrands();
    }

    /**
     * The cast throws ClassCastException if the injected request is not a MultiPartRequestWrapper.
     */
    public MultiPartRequestWrapper getMultiPartRequest() {
        return (MultiPartRequestWrapper) getServletRequest();
    }

    public String getNewBrandName() {
        return newBrandName;
    }

    public HttpServletRequest getServletRequest() {
        return servletRequest;
    }

    /**
     * The false argument is a flag whose meaning installBuiltInPlugins defines.
     */
    public String installBuiltinBrands() throws Exception {
        BrandPlugin.installBuiltInPlugins(false);
        ZenThemeSettings.resetCaches();
        return SUCCESS;
    }


    /**
     * True for a name that Zen.isSet accepts and that appears in BUILT_IN_BRANDS, except
     * chameleon, which is never reported as legacy.
     */
    public boolean isLegacyBrand(String brandName) {
        return Zen.isSet(brandName)
                && !brandName.equals("chameleon")
                && BrandPlugin.BUILT_IN_BRANDS.contains(brandName);
    }

    public boolean isDefaultBrand(String brandName) {
        return (BrandProperties.isConfiguredDefaultBrand(brandName));
    }

    /**
     * A single space using the brand is enough to block removal, and in that case nothing is
     * removed and no cache is reset.
     */
    public String remove() throws Exception {
        if (!BrandPlugin.spacesUsingBrand(getBrandName()).isEmpty()) {
            addActionError(getBrandName() + " can't be deleted because one or more spaces are using it.");
            return "error";
        }
        BrandPlugin.removePlugin(getBrandName());
        ZenThemeSettings.resetCaches();
        return SUCCESS;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * The new default is stored first, then the brand list is reset, then theme caches, so each
     * reset sees the change.
     */
    public String setDefault() throws Exception {
        BrandProperties.setDefaultBrandName(getBrandName());
        BrandPlugin.resetBrands();
        ZenThemeSettings.resetCaches();
        return SUCCESS;
    }

    public void setNewBrandName(String newBrandName) {
        this.newBrandName = newBrandName;
    }

    public void setServletRequest(HttpServletRequest request) {
        this.servletRequest = request;
    }

    public List<Space> spacesUsingBrand(String brandName) {
        return BrandPlugin.spacesUsingBrand(brandName);
    }

    public String upgrade() throws Exception {
        try {
            BrandPlugin.updateBrand(getBrandName());
        } catch (Exception ex) {
            addActionError(ex.getMessage());
            return "error";
        }
        ZenThemeSettings.resetCaches();
        return SUCCESS;
    }

    /**
     * Walks every file parameter and every file within it, pairing files[i] with the client
     * filename at the same index. The first non-.zip name or failed install returns "error" at
     * once: earlier files have already gone to uploadBrandPlugin, later ones are skipped, and the
     * final resets run only when every file succeeds. Each plug-in is named from its client
     * filename through ZenFile.nameWithoutExtension.
     */
    public String upload() {
        for(Iterator iterator = Collections.list(getMultiPartRequest().getFileParameterNames()).iterator(); iterator.hasNext();) {
            String parameterName = (String)iterator.next();
            File[] files = getMultiPartRequest().getFiles(parameterName);
            for(int i=0; i<files.length; i++) {
                // Null entries are skipped, and their filenames go unused.
                if(files[i] != null) {
                    File pluginFile = files[i];
                    String filename = getMultiPartRequest().getFileNames(parameterName)[i];

                    Zen.log("Uploading: " + pluginFile.getAbsolutePath());

                    // The check is case-sensitive, so a name ending in .ZIP is rejected.
                    if(!filename.endsWith(".zip")) {
                        addActionError("Brand plug-ins must be .zip files.", new Object[]{filename});
                        return "error";
                    }
                    try {
                        BrandPlugin.uploadBrandPlugin(pluginFile, ZenFile.nameWithoutExtension(filename));
                    } catch (Exception ex) {
                        addActionError(ex.getMessage());
                        return "error";
                    }
                }
            }
        }

        BrandPlugin.resetBrands();
        ZenThemeSettings.resetCaches();
        return SUCCESS;
    }

    public void validate() {
        super.validate();

        if(!Zen.isConfluenceAdministrator()) {
            addActionError(getText("config.insufficient.permissions"));
        }
    }


}
