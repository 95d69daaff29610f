package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Stand-in for Confluence's event of a blog post being created.
 */
public class BlogPostCreateEvent extends BlogPostEvent
{
	public BlogPostCreateEvent(Object aSource, BlogPost aBlogPost)
	{
		super(aSource, aBlogPost);
	}
}
