package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.BlogPost;

/**
 * Stand-in for Confluence's blog post event: a change to a blog post.
 */
public abstract class BlogPostEvent extends ContentEvent
{
	private final BlogPost blogPost;

	public BlogPostEvent(Object aSource, BlogPost aBlogPost)
	{
		super(aSource);
		blogPost = aBlogPost;
	}

	public BlogPost getBlogPost()
	{
		return blogPost;
	}
}
