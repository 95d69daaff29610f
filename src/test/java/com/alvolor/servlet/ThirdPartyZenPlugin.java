package com.alvolor.servlet;

import com.alvolor.module.ZenPlugin;
import com.atlassian.confluence.pages.AbstractPage;

/**
 * The Zen module of the example third-party plug-in (src/test/resources/atlassian-plugin.xml): it
 * renders the pages whose title starts with "Third-party" itself.
 */
public class ThirdPartyZenPlugin implements ZenPlugin
{
	/**
	 * Goes by the title's start, and case counts: "third-party" pages are left to the theme.
	 */
	public boolean isResponsibleForPageRendering(AbstractPage aPage)
	{
		return aPage.getTitle().startsWith("Third-party");
	}
}
