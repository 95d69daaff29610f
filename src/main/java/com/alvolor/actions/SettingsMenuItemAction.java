package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

/**
 * Base of the actions behind the items of the settings menu: each changes one setting, then sends
 * the user back to the address in "url".
 */
public abstract class SettingsMenuItemAction extends ConfluenceActionSupport
{
	/**
	 * Holds the address exactly as the request set it; null until then, which getUrl turns into
	 * "/".
	 */
	protected String url;

	/** The address to return to; the site's home when none was given. */
	public String getUrl()
	{
		return url == null ? "/" : url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
