package com.atlassian.confluence.links;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Stand-in for Confluence's outgoing link: a link in one content's body to a page, named by its
 * space key and title.
 */
public class OutgoingLink
{
	private final ContentEntityObject sourceContent;
	private final String destinationSpaceKey;
	private final String destinationPageTitle;

	public OutgoingLink(ContentEntityObject aSource, String aSpaceKey, String aTitle)
	{
		sourceContent = aSource;
		destinationSpaceKey = aSpaceKey;
		destinationPageTitle = aTitle;
	}

	/** The content whose body holds the link. */
	public ContentEntityObject getSourceContent()
	{
		return sourceContent;
	}

	public String getDestinationSpaceKey()
	{
		return destinationSpaceKey;
	}

	public String getDestinationPageTitle()
	{
		return destinationPageTitle;
	}
}
