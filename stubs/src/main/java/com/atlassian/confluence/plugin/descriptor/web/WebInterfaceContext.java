package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Stand-in for Confluence's web interface context: where a web item is shown (the space and the
 * page, either may be null) and for whom (null when anonymous).
 */
public class WebInterfaceContext
{
	private final Space space;
	private final AbstractPage page;
	private final ConfluenceUser user;

	public WebInterfaceContext(Space aSpace, AbstractPage aPage, ConfluenceUser aUser)
	{
		space = aSpace;
		page = aPage;
		user = aUser;
	}

	public Space getSpace()
	{
		return space;
	}

	public AbstractPage getPage()
	{
		return page;
	}

	public ConfluenceUser getUser()
	{
		return user;
	}
}
