package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * Stand-in for the Universal Plugin Manager's licence manager of a plug-in. No Marketplace
 * licence exists on the stand-in host, so it never has one.
 */
public class PluginLicenseManager
{
	public Option<PluginLicense> getLicense()
	{
		return Option.none();
	}
}
