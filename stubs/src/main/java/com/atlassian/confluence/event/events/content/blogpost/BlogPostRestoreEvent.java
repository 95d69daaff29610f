package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Stand-in for Confluence's event of a blog post being restored from the trash.
 */
public class BlogPostRestoreEvent extends BlogPostEvent
{
	public BlogPostRestoreEvent(Object aSource, BlogPost aBlogPost)
	{
		super(aSource, aBlogPost);
	}
}
