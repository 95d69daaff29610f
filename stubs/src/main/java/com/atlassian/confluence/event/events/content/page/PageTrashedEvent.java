package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Stand-in for Confluence's event of a page being moved to the trash.
 */
public class PageTrashedEvent extends PageEvent
{
	public PageTrashedEvent(Object aSource, Page aPage)
	{
		super(aSource, aPage);
	}
}
