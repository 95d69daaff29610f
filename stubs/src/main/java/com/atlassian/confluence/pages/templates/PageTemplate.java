package com.atlassian.confluence.pages.templates;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's page template: a named body in storage format that new pages start
 * from, kept by a space (or globally, with no space). Its variables are written
 * {@code <at:var at:name="name"/>}.
 */
public class PageTemplate extends ConfluenceEntityObject
{
	private String name;
	private String content;
	private Space space;

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	/** The body in storage format, with its variables. */
	public String getContent()
	{
		return content;
	}

	public void setContent(String aContent)
	{
		content = aContent;
	}

	/** The space that keeps the template; null for a global one. */
	public Space getSpace()
	{
		return space;
	}

	public void setSpace(Space aSpace)
	{
		space = aSpace;
	}
}
