package com.atlassian.confluence.servlet.simpledisplay;

/**
 * Stand-in for Confluence's path converter: turns a friendly path under /display/ (without that
 * prefix) into the path the host serves instead.
 */
public interface PathConverter
{
	boolean handles(String aPath);

	ConvertedPath getPath(String aPath);
}
