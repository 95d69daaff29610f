package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;

import java.util.Date;

/**
 * Stand-in for Confluence's action that creates a blog post: a page creation whose content is
 * dated by the "postingDate" parameter (XWork's date conversion, the locale's short form, e.g.
 * 1/31/24), today when none is given.
 */
public class CreateBlogPostAction extends CreatePageEntryAction
{
	private Date postingDate;

	@Override
	public String getContentType()
	{
		return BlogPost.CONTENT_TYPE;
	}

	/** The date the post is made for; now when none was given. */
	public Date getPostingDate()
	{
		if (postingDate == null)
			postingDate = new Date();
		return postingDate;
	}

	public void setPostingDate(Date aDate)
	{
		postingDate = aDate;
	}

	@Override
	protected AbstractPage newContent()
	{
		return new BlogPost();
	}

	@Override
	protected Date getCreationDate()
	{
		return getPostingDate();
	}
}
