package com.atlassian.confluence.util.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for Confluence's extractor of a zip file on disk into a folder.
 */
public class FileUnzipper implements Unzipper
{
	private final File zipFile;
	private final File directory;

	public FileUnzipper(File zipFile, File directory)
	{
		this.zipFile = zipFile;
		this.directory = directory;
	}

	/**
	 * Writes the entry to the folder under its path in the archive, making the folders it needs;
	 * a folder entry only makes the folder. FileNotFoundException when the archive has no such
	 * entry.
	 */
	public void unzipFileInArchive(String name) throws IOException
	{
		ZipFile zip = new ZipFile(zipFile);
		try
		{
			ZipEntry entry = zip.getEntry(name);
			if (entry == null)
			{
				throw new FileNotFoundException(name + " is not in " + zipFile);
			}
			File target = new File(directory, name);
			if (entry.isDirectory())
			{
				target.mkdirs();
				return;
			}
			target.getParentFile().mkdirs();
			InputStream in = zip.getInputStream(entry);
			try
			{
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			zip.close();
		}
	}
}
