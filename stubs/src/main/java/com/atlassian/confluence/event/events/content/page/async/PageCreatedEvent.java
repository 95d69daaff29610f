package com.atlassian.confluence.event.events.content.page.async;

/**
 * Stand-in for Confluence's asynchronous event that a page was created.
 */
public class PageCreatedEvent extends PageEvent
{
	public PageCreatedEvent(long aPageId)
	{
		super(aPageId);
	}
}
