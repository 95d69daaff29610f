package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.pages.Comment;

/**
 * Stand-in for Confluence's event of a comment being added.
 */
public class CommentCreateEvent extends CommentEvent
{
	public CommentCreateEvent(Object aSource, Comment aComment)
	{
		super(aSource, aComment);
	}
}
