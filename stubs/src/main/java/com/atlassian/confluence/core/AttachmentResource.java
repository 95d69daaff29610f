package com.atlassian.confluence.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Confluence's uploaded attachment resource: one file of a multipart upload, with
 * the name the client gave it.
 */
public class AttachmentResource
{
	private final File file;
	private final String filename;

	public AttachmentResource(File aFile, String aFilename)
	{
		file = aFile;
		filename = aFilename;
	}

	/** The file name as the client sent it. */
	public String getFilename()
	{
		return filename;
	}

	/** The uploaded bytes; the caller closes the stream. */
	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(file);
	}
}
