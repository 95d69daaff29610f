package com.atlassian.user.util;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for Atlassian user's file helper: deletes a folder tree.
 */
public class FileUtils
{
	/**
	 * Deletes the folder with everything in it (or a single file). A missing folder is left
	 * alone; a link is removed, not followed.
	 */
	public static void deleteDir(File dir)
	{
		File[] children = Files.isSymbolicLink(dir.toPath()) ? null : dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteDir(child);
			}
		}
		dir.delete();
	}
}
