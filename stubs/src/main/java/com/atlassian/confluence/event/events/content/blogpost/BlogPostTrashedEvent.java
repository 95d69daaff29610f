package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Stand-in for Confluence's event of a blog post being moved to the trash.
 */
public class BlogPostTrashedEvent extends BlogPostEvent
{
	public BlogPostTrashedEvent(Object aSource, BlogPost aBlogPost)
	{
		super(aSource, aBlogPost);
	}
}
