/*
 * A class wrapping the found content, whereas Confluence's SearchResult is an interface.
 */
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.AbstractPage;

/**
 * Stand-in for Confluence's search result: one page or blog post found.
 */
public class SearchResult
{
	private final AbstractPage content;

	public SearchResult(AbstractPage aContent)
	{
		content = aContent;
	}

	public String getType()
	{
		return content.getType();
	}

	public String getDisplayTitle()
	{
		return content.getDisplayTitle();
	}

	public String getUrlPath()
	{
		return content.getUrlPath();
	}

	public String getSpaceKey()
	{
		return content.getSpaceKey();
	}

	public String getSpaceName()
	{
		return content.getSpace() == null ? null : content.getSpace().getName();
	}
}
