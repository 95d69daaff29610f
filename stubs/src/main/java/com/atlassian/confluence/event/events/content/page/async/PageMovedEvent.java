package com.atlassian.confluence.event.events.content.page.async;

/**
 * Stand-in for Confluence's asynchronous event that a page was moved.
 */
public class PageMovedEvent extends PageEvent
{
	public PageMovedEvent(long aPageId)
	{
		super(aPageId);
	}
}
