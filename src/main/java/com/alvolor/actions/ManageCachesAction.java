/*
 * Toggles developer caching through ZenDeveloperSettings. Disabling is refused with an action
 * error and ERROR under a cluster license, enabling has no such check, and getCachesEnabled
 * reports the current state.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.admin.ConfluenceLicense;
import com.alvolor.developer.ZenDeveloperSettings;

public class ManageCachesAction extends ConfluenceActionSupport {
	
	public String disable() throws Exception {
		if (ConfluenceLicense.isClusterLicense()) {
		  addActionError("Brand development not supported in clustered environments.");
		  return ERROR;
		}
		ZenDeveloperSettings.disableCaches();
		return SUCCESS;
	}
	
	public String enable() throws Exception {
		ZenDeveloperSettings.enableCaches();
		return SUCCESS;
	}
	
	public boolean getCachesEnabled() {
		return ZenDeveloperSettings.cachesEnabled();
	}
}
