package com.atlassian.confluence.pages.actions;

import java.util.Date;

/**
 * Stand-in for Confluence's blog post editor: the page editor, with the post's date.
 */
public class EditBlogPostAction extends EditPageAction
{
	/** The date of the post being edited. */
	public Date getPostingDate()
	{
		return getPage().getCreationDate();
	}
}
