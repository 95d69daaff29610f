package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.pages.Attachment;

/**
 * Stand-in for Confluence's event of a file being attached.
 */
public class AttachmentCreateEvent extends AttachmentEvent
{
	public AttachmentCreateEvent(Object aSource, Attachment anAttachment)
	{
		super(aSource, anAttachment);
	}
}
