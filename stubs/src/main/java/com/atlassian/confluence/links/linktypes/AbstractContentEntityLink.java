package com.atlassian.confluence.links.linktypes;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.renderer.links.Link;

/**
 * Stand-in for Confluence's link to content (a page, blog post or attachment): the content it
 * points at, or null when the link names content that does not exist yet.
 */
public abstract class AbstractContentEntityLink implements Link
{
	private final ContentEntityObject destinationContent;

	protected AbstractContentEntityLink(ContentEntityObject aDestination)
	{
		destinationContent = aDestination;
	}

	public ContentEntityObject getDestinationContent()
	{
		return destinationContent;
	}
}
