package com.atlassian.confluence.links.linktypes;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.util.GeneralUtil;
import standin.render.ViewRenderer;

/**
 * Stand-in for Confluence's link to a page: the page's view, or, for a title not yet taken in
 * the space, the form that creates it.
 */
public class PageLink extends AbstractContentEntityLink
{
	private final String url;
	private final String linkBody;

	/** A link to the page, or (null) to the page of that title to be created in the space. */
	public PageLink(Page aPage, String aSpaceKey, String aTitle, String anAlias)
	{
		super(aPage);
		url = ViewRenderer.contextPath() + (aPage != null ? aPage.getUrlPath()
			: "/pages/createpage.action?spaceKey=" + GeneralUtil.urlEncode(aSpaceKey) + "&title=" + GeneralUtil.urlEncode(aTitle));
		linkBody = anAlias != null ? anAlias : aTitle;
	}

	public String getUrl()
	{
		return url;
	}

	/** The text shown: the link's alias, else the page title. */
	public String getLinkBody()
	{
		return linkBody;
	}
}
