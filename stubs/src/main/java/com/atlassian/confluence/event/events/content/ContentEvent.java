package com.atlassian.confluence.event.events.content;

import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Stand-in for Confluence's content event: a change to content, made by the user of the
 * publishing thread (null when anonymous).
 */
public abstract class ContentEvent extends ConfluenceEvent
{
	private final ConfluenceUser originatingUser = AuthenticatedUserThreadLocal.get();

	public ContentEvent(Object aSource)
	{
		super(aSource);
	}

	/** The user who made the change, or null for an anonymous or system change. */
	public ConfluenceUser getOriginatingUser()
	{
		return originatingUser;
	}
}
