package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.attachment.AttachmentCreateEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentUpdateEvent;
import com.atlassian.event.api.EventPublisher;
import standin.Home;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Confluence's attachment manager (bean "attachmentManager"): attachments of content
 * with their versions; each version's file is kept under the host's home folder as
 * attachments/&lt;owner id&gt;/&lt;attachment id&gt;.
 */
public class AttachmentManager
{
	private ContentEntityManager contentEntityManager;
	private EventPublisher eventPublisher;

	public void setContentEntityManager(ContentEntityManager aManager)
	{
		contentEntityManager = aManager;
	}

	public void setEventPublisher(EventPublisher aPublisher)
	{
		eventPublisher = aPublisher;
	}

	/**
	 * Stores the attachment with the data read from the stream. Without a previous version it is
	 * a new attachment of its content; with one (a clone taken before the change) the previous
	 * version and its file are kept as an old version and the attachment gets the next version
	 * number. A missing media type is guessed from the file name.
	 */
	public void saveAttachment(Attachment anAttachment, Attachment aPreviousVersion, InputStream theData) throws IOException
	{
		contentEntityManager.saveContentEntity(anAttachment, aPreviousVersion, null);
		File file = fileOf(anAttachment);
		if (aPreviousVersion != null)
			file.renameTo(fileOf(aPreviousVersion));
		file.getParentFile().mkdirs();
		long size = 0;
		OutputStream out = new FileOutputStream(file);
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = theData.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
				size += count;
			}
		}
		finally
		{
			out.close();
		}
		anAttachment.setFileSize(size);
		if (anAttachment.getMediaType() == null)
		{
			String type = URLConnection.guessContentTypeFromName(anAttachment.getFileName());
			anAttachment.setMediaType(type == null ? "application/octet-stream" : type);
		}
		if (aPreviousVersion == null)
		{
			if (anAttachment.getContent() instanceof AbstractPage)
				((AbstractPage) anAttachment.getContent()).getAttachments().add(anAttachment);
			eventPublisher.publish(new AttachmentCreateEvent(this, anAttachment));
		}
		else
			eventPublisher.publish(new AttachmentUpdateEvent(this, anAttachment));
	}

	/** The current attachment of that file name on the content, or null. */
	public Attachment getAttachment(ContentEntityObject aContent, String aFileName)
	{
		for (Attachment attachment : getAttachments(aContent))
			if (attachment.getFileName().equals(aFileName))
				return attachment;
		return null;
	}

	/** The current attachments of the content, in the order they were added. */
	public List<Attachment> getAttachments(ContentEntityObject aContent)
	{
		long ownerId = aContent.getLatestVersion().getId();
		List<Attachment> attachments = new ArrayList<Attachment>();
		for (Attachment attachment : contentEntityManager.getAll(Attachment.class))
			if (!attachment.isDeleted() && attachment.getContent() != null && attachment.getContent().getId() == ownerId)
				attachments.add(attachment);
		return attachments;
	}

	/** The same as getAttachments: the current versions of the content's attachments. */
	public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject aContent)
	{
		return getAttachments(aContent);
	}

	/** Moves the attachment, with its versions and their files, to other content under a file name. */
	public void moveAttachment(Attachment anAttachment, String aFileName, ContentEntityObject aNewContent)
	{
		Attachment current = (Attachment) anAttachment.getLatestVersion();
		if (current.getContent() instanceof AbstractPage)
			((AbstractPage) current.getContent()).getAttachments().remove(current);
		for (Attachment version : getAllVersions(current))
		{
			File oldFile = fileOf(version);
			version.setContent(aNewContent);
			version.setFileName(aFileName);
			fileOf(version).getParentFile().mkdirs();
			oldFile.renameTo(fileOf(version));
		}
		if (aNewContent instanceof AbstractPage)
			((AbstractPage) aNewContent).getAttachments().add(current);
	}

	/** Every version of the attachment, the current one first, then older ones newest first. */
	public List<Attachment> getAllVersions(Attachment anAttachment)
	{
		List<Attachment> versions = new ArrayList<Attachment>();
		for (ContentEntityObject old : contentEntityManager.getOldVersions(anAttachment))
			versions.add((Attachment) old);
		versions.add((Attachment) anAttachment.getLatestVersion());
		Collections.reverse(versions);
		return versions;
	}

	/** The data of this version of the attachment, or null when its file is missing. */
	public InputStream getAttachmentData(Attachment anAttachment)
	{
		try
		{
			return new FileInputStream(fileOf(anAttachment));
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
	}

	/** Attaches a copy of each current attachment of one content to another. */
	public void copyAttachments(ContentEntityObject aSource, ContentEntityObject aDestination) throws IOException
	{
		for (Attachment attachment : getAttachments(aSource))
		{
			Attachment copy = new Attachment();
			copy.setFileName(attachment.getFileName());
			copy.setMediaType(attachment.getMediaType());
			copy.setContent(aDestination);
			InputStream data = getAttachmentData(attachment);
			try
			{
				saveAttachment(copy, null, data);
			}
			finally
			{
				data.close();
			}
		}
	}

	private File fileOf(Attachment anAttachment)
	{
		return new File(new File(new File(Home.get(), "attachments"), String.valueOf(anAttachment.getContent().getId())),
				String.valueOf(anAttachment.getId()));
	}
}
