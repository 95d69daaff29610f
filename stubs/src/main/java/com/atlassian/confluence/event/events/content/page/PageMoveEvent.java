package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's event of a page being moved to another parent or space: where it
 * was, whether its children went with it, and whether it moved only because its parent did.
 */
public class PageMoveEvent extends PageEvent
{
	private final Space oldSpace;
	private final Page oldParentPage;
	private final boolean movedChildren;
	private final boolean movedBecauseOfParent;

	public PageMoveEvent(Object aSource, Page aPage, Space anOldSpace, Page anOldParentPage, boolean hasMovedChildren,
			boolean isMovedBecauseOfParent)
	{
		super(aSource, aPage);
		oldSpace = anOldSpace;
		oldParentPage = anOldParentPage;
		movedChildren = hasMovedChildren;
		movedBecauseOfParent = isMovedBecauseOfParent;
	}

	public Space getOldSpace()
	{
		return oldSpace;
	}

	/** The parent before the move, or null when the page was at the top of its space. */
	public Page getOldParentPage()
	{
		return oldParentPage;
	}

	public boolean hasMovedChildren()
	{
		return movedChildren;
	}

	public boolean isMovedBecauseOfParent()
	{
		return movedBecauseOfParent;
	}
}
