/*
 * Creates today's blog post in the space with an empty body and saves the submitted storage-format
 * content as its draft. It refuses a title already used today.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.actions.CreateBlogPostAction;
import com.alvolor.core.Zen;

import java.util.Calendar;

public class StartBlogPostAction extends CreateBlogPostAction {
	/**
	 * Always reports a new page, even after saveNewBlogPost binds the created post.
	 */
	public boolean isNewPage() {
		return true;
	}

	public String saveNewBlogPost() throws Exception {
		Calendar today = Calendar.getInstance();

		if (Zen.blogPostExists(getSpaceKey(), getTitle(), today))
			return "error";

		BlogPost post = Zen.createBlogPostWithWikiMarkup(getSpace(), getTitle(), "", today);
		Zen.createDraft(post, getStorageFormat(), null, false);
		setPage(post);
		return "success";
	}
}
