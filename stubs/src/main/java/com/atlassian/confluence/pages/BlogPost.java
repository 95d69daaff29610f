package com.atlassian.confluence.pages;

import java.util.Date;

/**
 * Stand-in for Confluence's blog post: an AbstractPage dated by its creation date.
 */
public class BlogPost extends AbstractPage
{
	public static final String CONTENT_TYPE = "blogpost";

	@Override
	public String getType()
	{
		return CONTENT_TYPE;
	}

	public Date getPostingDate()
	{
		return getCreationDate();
	}

	@Override
	public BlogPost getLatestVersion()
	{
		return (BlogPost) super.getLatestVersion();
	}
}
