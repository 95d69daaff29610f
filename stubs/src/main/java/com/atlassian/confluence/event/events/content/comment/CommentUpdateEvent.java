package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.pages.Comment;

/**
 * Stand-in for Confluence's event of a comment being edited: the comment and its text before.
 */
public class CommentUpdateEvent extends CommentEvent
{
	private final Comment originalComment;

	public CommentUpdateEvent(Object aSource, Comment aComment, Comment anOriginalComment)
	{
		super(aSource, aComment);
		originalComment = anOriginalComment;
	}

	public Comment getOriginalComment()
	{
		return originalComment;
	}
}
