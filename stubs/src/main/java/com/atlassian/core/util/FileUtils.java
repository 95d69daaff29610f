package com.atlassian.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for Atlassian core's file helpers: zipping a folder and deleting a folder tree.
 */
public class FileUtils
{
	/**
	 * Writes every file under the folder into a new zip, named by its path relative to the folder
	 * ("images/logo.png"); the folder itself is not part of the names.
	 */
	public static void createZipFile(File directory, File zipFile) throws IOException
	{
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		try
		{
			addToZip(zip, directory, "");
		}
		finally
		{
			zip.close();
		}
	}

	private static void addToZip(ZipOutputStream zip, File directory, String prefix) throws IOException
	{
		File[] files = directory.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				addToZip(zip, file, prefix + file.getName() + "/");
			}
			else
			{
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it. A missing file is left alone; a link
	 * is removed, not followed.
	 */
	public static void recursiveDelete(File file)
	{
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				recursiveDelete(child);
			}
		}
		file.delete();
	}
}
