package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Stand-in for Confluence's event of a page being created.
 */
public class PageCreateEvent extends PageEvent
{
	public PageCreateEvent(Object aSource, Page aPage)
	{
		super(aSource, aPage);
	}
}
