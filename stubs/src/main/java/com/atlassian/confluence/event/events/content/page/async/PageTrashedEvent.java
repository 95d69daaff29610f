package com.atlassian.confluence.event.events.content.page.async;

/**
 * Stand-in for Confluence's asynchronous event that a page was moved to the trash.
 */
public class PageTrashedEvent extends PageEvent
{
	public PageTrashedEvent(long aPageId)
	{
		super(aPageId);
	}
}
