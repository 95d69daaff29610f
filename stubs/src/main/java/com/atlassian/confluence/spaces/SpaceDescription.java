package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Stand-in for Confluence's space description: the space's descriptive text as content.
 */
public class SpaceDescription extends ContentEntityObject
{
	private Space space;

	@Override
	public String getType()
	{
		return "spacedesc";
	}

	@Override
	public String getUrlPath()
	{
		return space == null ? null : space.getUrlPath();
	}

	@Override
	public String getTitle()
	{
		return space == null ? null : space.getName();
	}

	public Space getSpace()
	{
		return space;
	}

	public void setSpace(Space aSpace)
	{
		space = aSpace;
	}
}
