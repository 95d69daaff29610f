package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.Attachment;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Confluence's attachment event: a change to an attachment of some content.
 */
public abstract class AttachmentEvent extends ContentEvent
{
	private final List<Attachment> attachments;

	public AttachmentEvent(Object aSource, Attachment anAttachment)
	{
		super(aSource);
		attachments = Collections.singletonList(anAttachment);
	}

	public List<Attachment> getAttachments()
	{
		return attachments;
	}

	/** The content the attachments belong to. */
	public ContentEntityObject getContent()
	{
		return attachments.get(0).getContent();
	}
}
