/*
 * Administrator-only action that zips the named brand's contents and makes the zip downloadable.
 * It exposes the download path, with a zip content-type parameter, for the view. validate adds an
 * error for any user who is not an administrator.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.util.ZenFile;

import java.io.File;

public class DownloadBrandPluginAction extends ConfluenceActionSupport
{
    protected String brandName, downloadPath;
    
    public String getBrandName()
    {
        return brandName;
    }
    
    public void setBrandName(String name)
    {
        this.brandName = name;
    }
    
    public String execute() throws Exception
    {
        File zipFile = BrandPlugin.zipBrandContents(getBrandName());
        // The path is prepared from the zip file's path. The appended query parameter names the
        // zip content type, and the file is then made downloadable.
        setDownloadPath(ZenFile.prepareDownloadPath(zipFile.getPath()) + "?contentType=application/zip");
        ZenFile.allowUserToDownload(zipFile);
        
        return SUCCESS;
    }

    @Override
    public void validate()
    {
        super.validate();
        
        if (!Zen.isConfluenceAdministrator())
            addActionError(getText("config.insufficient.permissions"));
    }
    

    public String getDownloadPath()
    {
        return downloadPath;
    }
    
    public void setDownloadPath(String downloadPath)
    {
        this.downloadPath = downloadPath;
    }
}
