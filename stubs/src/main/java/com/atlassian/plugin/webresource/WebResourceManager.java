package com.atlassian.plugin.webresource;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the plug-in framework's web resource manager (bean "webResourceManager"): it holds
 * the resources templates ask for; the stand-in's pages include no web resources, so nothing is
 * rendered from them.
 */
public class WebResourceManager
{
	private final Set<String> requiredResources = Collections.synchronizedSet(new LinkedHashSet<String>());

	public void requireResource(String aModuleCompleteKey)
	{
		requiredResources.add(aModuleCompleteKey);
	}
}
