package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;

/**
 * Stand-in for Confluence's event of a page being saved as a new version: the page, the version
 * it replaced, and whether the edit was minor (watchers not notified).
 */
public class PageUpdateEvent extends PageEvent
{
	private final AbstractPage originalPage;
	private final boolean minorEdit;

	public PageUpdateEvent(Object aSource, Page aPage, AbstractPage anOriginalPage, boolean isMinorEdit)
	{
		super(aSource, aPage);
		originalPage = anOriginalPage;
		minorEdit = isMinorEdit;
	}

	/** The page as it was before the change, or null when none was given to the save. */
	public AbstractPage getOriginalPage()
	{
		return originalPage;
	}

	public boolean isMinorEdit()
	{
		return minorEdit;
	}
}
