package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.Comment;

/**
 * Stand-in for Confluence's comment event: a change to a comment.
 */
public abstract class CommentEvent extends ContentEvent
{
	private final Comment comment;

	public CommentEvent(Object aSource, Comment aComment)
	{
		super(aSource);
		comment = aComment;
	}

	public Comment getComment()
	{
		return comment;
	}
}
