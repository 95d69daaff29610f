package com.atlassian.confluence.util.zip;

import java.io.IOException;

/**
 * Stand-in for Confluence's zip extractor: takes files out of an archive into a folder.
 */
public interface Unzipper
{
	/**
	 * Extracts the named entry into the folder, under its path in the archive.
	 */
	void unzipFileInArchive(String name) throws IOException;
}
