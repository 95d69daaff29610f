package com.atlassian.upm.license.storage.lib;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * Stand-in for the Universal Plugin Manager's licence storage for a plug-in sold through the
 * Marketplace: it keeps the raw licence key in memory, but no Marketplace licence can be read
 * here, so it never yields a licence from it.
 */
public class ThirdPartyPluginLicenseStorageManager
{
	private String rawLicense;

	/**
	 * Always none: the stand-in reads no Marketplace licence.
	 */
	public Option<PluginLicense> getLicense() throws PluginLicenseStoragePluginUnresolvedException
	{
		return Option.none();
	}

	public Option<String> getRawLicense() throws PluginLicenseStoragePluginUnresolvedException
	{
		return Option.option(rawLicense);
	}

	public void setRawLicense(String aRawLicense) throws PluginLicenseStoragePluginUnresolvedException
	{
		rawLicense = aRawLicense;
	}

	public void removeRawLicense() throws PluginLicenseStoragePluginUnresolvedException
	{
		rawLicense = null;
	}

	/**
	 * Always none: no raw key is read as a Marketplace licence here.
	 */
	public Option<PluginLicense> validateLicense(String aRawLicense)
		throws PluginLicenseStoragePluginUnresolvedException
	{
		return Option.none();
	}
}
