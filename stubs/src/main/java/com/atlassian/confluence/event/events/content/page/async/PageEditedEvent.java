package com.atlassian.confluence.event.events.content.page.async;

/**
 * Stand-in for Confluence's asynchronous event that a page was saved as a new version.
 */
public class PageEditedEvent extends PageEvent
{
	public PageEditedEvent(long aPageId)
	{
		super(aPageId);
	}
}
