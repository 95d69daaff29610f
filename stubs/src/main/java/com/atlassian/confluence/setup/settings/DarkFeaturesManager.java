package com.atlassian.confluence.setup.settings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Confluence's dark features manager (bean "darkFeaturesManager"): the feature flags
 * switched on for the whole site.
 */
public class DarkFeaturesManager
{
	private final Set<String> siteFeatures = Collections.synchronizedSet(new HashSet<String>());

	public void enableSiteFeature(String aFeatureKey)
	{
		siteFeatures.add(aFeatureKey);
	}
}
