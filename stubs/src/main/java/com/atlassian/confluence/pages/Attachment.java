package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Stand-in for Confluence's attachment: a file of a page or blog post. Its data is kept by the
 * attachment manager under the host's home folder.
 */
public class Attachment extends ContentEntityObject
{
	public static final String CONTENT_TYPE = "attachment";

	private String fileName;
	private long fileSize;
	private String mediaType;
	private ContentEntityObject content;

	@Override
	public String getType()
	{
		return CONTENT_TYPE;
	}

	@Override
	public String getTitle()
	{
		return fileName;
	}

	@Override
	public String getUrlPath()
	{
		return getDownloadPath();
	}

	/** The path below the context path that downloads the file. */
	public String getDownloadPath()
	{
		return "/download/attachments/" + content.getId() + "/" + fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String aName)
	{
		fileName = aName;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long aSize)
	{
		fileSize = aSize;
	}

	public String getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(String aType)
	{
		mediaType = aType;
	}

	public ContentEntityObject getContent()
	{
		return content;
	}

	public void setContent(ContentEntityObject aContent)
	{
		content = aContent;
	}
}
