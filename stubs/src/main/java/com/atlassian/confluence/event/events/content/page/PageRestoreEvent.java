package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Stand-in for Confluence's event of a page being restored from the trash.
 */
public class PageRestoreEvent extends PageEvent
{
	public PageRestoreEvent(Object aSource, Page aPage)
	{
		super(aSource, aPage);
	}
}
