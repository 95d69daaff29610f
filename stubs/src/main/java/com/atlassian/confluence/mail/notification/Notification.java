package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Stand-in for Confluence's notification: one user's watch on a page or blog post, or on a whole
 * space.
 */
public class Notification
{
	private final ConfluenceUser receiver;
	private final ContentEntityObject content;
	private final Space space;

	public Notification(ConfluenceUser aReceiver, ContentEntityObject aContent, Space aSpace)
	{
		receiver = aReceiver;
		content = aContent;
		space = aSpace;
	}

	/** The watching user. */
	public ConfluenceUser getReceiver()
	{
		return receiver;
	}

	/** The watched content, or null for a space watch. */
	public ContentEntityObject getContent()
	{
		return content;
	}

	/** The watched space, or null for a content watch. */
	public Space getSpace()
	{
		return space;
	}
}
