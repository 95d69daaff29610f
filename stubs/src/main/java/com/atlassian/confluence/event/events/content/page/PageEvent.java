package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.Page;

/**
 * Stand-in for Confluence's page event: a change to a page.
 */
public abstract class PageEvent extends ContentEvent
{
	private final Page page;

	public PageEvent(Object aSource, Page aPage)
	{
		super(aSource);
		page = aPage;
	}

	public Page getPage()
	{
		return page;
	}
}
