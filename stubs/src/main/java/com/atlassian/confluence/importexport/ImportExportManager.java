package com.atlassian.confluence.importexport;

import com.atlassian.user.User;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Confluence's import/export manager, as far as it hands out files of the temporary
 * folder for download: each file is downloadable at /download/temp/&lt;name&gt; by the users it
 * was allowed to.
 */
public class ImportExportManager
{
	public static final String DOWNLOAD_PREFIX = "/download/temp/";

	private final Map<String, Set<String>> allowed = new HashMap<String, Set<String>>();

	/** The download path of a file of the temporary folder. */
	public String prepareDownloadPath(String aPath)
	{
		return DOWNLOAD_PREFIX + new File(aPath).getName();
	}

	public synchronized void allowUserToDownload(User aUser, File aFile)
	{
		Set<String> users = allowed.get(aFile.getName());
		if (users == null)
			allowed.put(aFile.getName(), users = new HashSet<String>());
		users.add(aUser == null ? "" : aUser.getName());
	}

	public synchronized boolean isAllowed(User aUser, String aFileName)
	{
		Set<String> users = allowed.get(aFileName);
		return users != null && users.contains(aUser == null ? "" : aUser.getName());
	}
}
