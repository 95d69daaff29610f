package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's base of the actions about one page or blog post, named by the
 * "pageId" parameter. validate() refuses a request whose page does not exist or may not be viewed
 * (isPermitted).
 */
public class AbstractPageAwareAction extends ConfluenceActionSupport
{
	protected PageManager pageManager;
	private long pageId;
	private AbstractPage page;
	private String spaceKey;

	public void setPageManager(PageManager aManager)
	{
		pageManager = aManager;
	}

	public long getPageId()
	{
		return pageId;
	}

	public void setPageId(long anId)
	{
		pageId = anId;
		page = null;
	}

	/** The page or blog post of the page id (or the one set), or null. */
	public AbstractPage getPage()
	{
		if (page == null && pageId != 0)
			page = pageManager.getAbstractPage(pageId);
		return page;
	}

	public void setPage(AbstractPage aPage)
	{
		page = aPage;
		pageId = aPage == null ? 0 : aPage.getId();
	}

	/** The page's space key; before there is a page, the "spaceKey" parameter. */
	public String getSpaceKey()
	{
		return getPage() != null ? getPage().getSpaceKey() : spaceKey;
	}

	public void setSpaceKey(String aKey)
	{
		spaceKey = aKey;
	}

	/** The page's space; before there is a page, the space of the "spaceKey" parameter. */
	public Space getSpace()
	{
		if (getPage() != null)
			return getPage().getSpace();
		return spaceKey == null ? null : spaceManager.getSpace(spaceKey);
	}

	/** True when the page exists and the current user may view it. */
	@Override
	public boolean isPermitted()
	{
		return getPage() != null && permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, getPage());
	}
}
