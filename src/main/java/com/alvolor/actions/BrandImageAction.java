/*
 * Lists a brand's images and deletes a single one, with the brand and image chosen by request
 * parameters. Listing reads names and loaded images from BrandPlugin for the current brandName.
 * Removal resolves a file through BrandPlugin.getImageLocation and deletes it through ZenFile.
 * validate records an error for callers who are not Confluence administrators.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.util.ZenFile;

import java.awt.Image;
import java.io.File;
import java.util.List;
import java.util.Map;

public class BrandImageAction extends ConfluenceActionSupport {
    protected String brandName;

    protected String imageName;

    public String getBrandName() {
        return brandName;
    }

    /**
     * Alias of getBrandName that exposes the brand under a second property name.
     */
    public String getZenBrandName() {
        return getBrandName();
    }

    public List<String> getBrandImageNames() {
        return BrandPlugin.getImageNames(getBrandName());
    }

    public Map<String, Image> getBrandImages() {
        return BrandPlugin.getImages(getBrandName());
    }

    /**
     * Does no work itself; the view reads getBrandImageNames and getBrandImages.
     */
    public String imageList() {
        return SUCCESS;
    }

    protected File getImageLocation() {
        return BrandPlugin.getImageLocation(getBrandName(), getImageName());
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Both names are checked before any path is built, so a value such as ".." or "a/b" never
     * reaches getImageLocation. A rejected name and a missing file produce the same message.
     */
    public String removeImage() throws Exception {
        if(!isPlainName(getBrandName()) || !isPlainName(getImageName())) {
            addActionError("Can't delete: no image named " + getImageName() + " exists in brand " + getBrandName());
            return ERROR;
        }
        if(!getImageLocation().exists()) {
            addActionError("Can't delete: no image named " + getImageName() + " exists in brand " + getBrandName());
            return ERROR;
        }
        ZenFile.removeFile(getImageLocation());

        return SUCCESS;
    }

    /**
     * Accepts only a non-empty single path segment with no separator of either kind that is not .
     * or .. and that File.getName leaves unchanged, so "logo.png" passes while "../x" and "" fail.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.length() > 0
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void validate() {
        super.validate();

        if(!Zen.isConfluenceAdministrator()) {
            addActionError(getText("config.insufficient.permissions"));
        }
    }
}
