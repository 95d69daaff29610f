package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.pages.Attachment;

/**
 * Stand-in for Confluence's event of an attachment being removed.
 */
public class AttachmentRemoveEvent extends AttachmentEvent
{
	public AttachmentRemoveEvent(Object aSource, Attachment anAttachment)
	{
		super(aSource, anAttachment);
	}
}
