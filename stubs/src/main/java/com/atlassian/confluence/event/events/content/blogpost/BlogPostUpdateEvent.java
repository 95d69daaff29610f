package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Stand-in for Confluence's event of a blog post being saved as a new version.
 */
public class BlogPostUpdateEvent extends BlogPostEvent
{
	public BlogPostUpdateEvent(Object aSource, BlogPost aBlogPost)
	{
		super(aSource, aBlogPost);
	}
}
