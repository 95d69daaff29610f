package com.atlassian.confluence.event.events;

import com.atlassian.event.Event;

import java.util.EventObject;

/**
 * Stand-in for Confluence's base event: an event with the object that published it.
 */
public abstract class ConfluenceEvent extends EventObject implements Event
{
	public ConfluenceEvent(Object aSource)
	{
		super(aSource);
	}
}
