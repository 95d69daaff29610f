package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.pages.Comment;

/**
 * Stand-in for Confluence's event of a comment being removed.
 */
public class CommentRemoveEvent extends CommentEvent
{
	public CommentRemoveEvent(Object aSource, Comment aComment)
	{
		super(aSource, aComment);
	}
}
