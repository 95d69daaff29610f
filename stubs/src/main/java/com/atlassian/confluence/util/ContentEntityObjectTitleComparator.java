package com.atlassian.confluence.util;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Comparator;

/**
 * Stand-in for Confluence's comparator of content by title, ignoring case; untitled content comes
 * first.
 */
public class ContentEntityObjectTitleComparator implements Comparator<ContentEntityObject>
{
	public static final ContentEntityObjectTitleComparator INSTANCE = new ContentEntityObjectTitleComparator();

	public static ContentEntityObjectTitleComparator getInstance()
	{
		return INSTANCE;
	}

	public int compare(ContentEntityObject aContent, ContentEntityObject anotherContent)
	{
		String title = aContent.getTitle();
		String otherTitle = anotherContent.getTitle();
		if (title == null || otherTitle == null)
			return title == null ? (otherTitle == null ? 0 : -1) : 1;
		return title.compareToIgnoreCase(otherTitle);
	}
}
