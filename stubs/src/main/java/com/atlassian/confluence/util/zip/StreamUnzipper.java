package com.atlassian.confluence.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for Confluence's reader of a zip archive given as a stream. The stream can be read
 * once; the plug-in only lists its entries through it.
 */
public class StreamUnzipper
{
	private final InputStream in;

	/**
	 * The folder is where Confluence would extract to; listing the entries does not use it.
	 */
	public StreamUnzipper(InputStream in, File directory)
	{
		this.in = in;
	}

	/**
	 * Reads the whole stream and returns its entries in archive order, then closes the stream.
	 */
	public ZipEntry[] entries() throws IOException
	{
		List<ZipEntry> entries = new ArrayList<ZipEntry>();
		ZipInputStream zip = new ZipInputStream(in);
		try
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				entries.add(entry);
			}
		}
		finally
		{
			zip.close();
		}
		return entries.toArray(new ZipEntry[entries.size()]);
	}
}
