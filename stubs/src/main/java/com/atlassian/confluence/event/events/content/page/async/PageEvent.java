package com.atlassian.confluence.event.events.content.page.async;

import com.atlassian.event.Event;

/**
 * Stand-in for Confluence's asynchronous page event: it carries only the id of the changed page.
 * The stand-in publishes it right after the matching synchronous event.
 */
public abstract class PageEvent implements Event
{
	private final Long pageId;

	public PageEvent(long aPageId)
	{
		pageId = aPageId;
	}

	public Long getPageId()
	{
		return pageId;
	}
}
