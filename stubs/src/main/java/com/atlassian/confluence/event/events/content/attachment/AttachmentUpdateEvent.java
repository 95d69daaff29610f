package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.pages.Attachment;

/**
 * Stand-in for Confluence's event of a new version of an attachment being stored.
 */
public class AttachmentUpdateEvent extends AttachmentEvent
{
	public AttachmentUpdateEvent(Object aSource, Attachment anAttachment)
	{
		super(aSource, anAttachment);
	}
}
