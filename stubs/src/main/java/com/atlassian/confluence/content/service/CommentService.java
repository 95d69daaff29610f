package com.atlassian.confluence.content.service;

import com.atlassian.confluence.content.service.comment.CreateCommentCommand;
import com.atlassian.confluence.content.service.comment.DeleteCommentCommand;
import com.atlassian.confluence.content.service.comment.EditCommentCommand;

/**
 * Stand-in for Confluence's comment service: makes the commands that add, change and remove
 * comments as the current user.
 */
public class CommentService
{
	/** A command adding a top-level comment (storage format) to the page or blog post. */
	public CreateCommentCommand newCreateCommentCommand(long aPageId, String aContent)
	{
		return new CreateCommentCommand(aPageId, 0, aContent);
	}

	/** A command adding a reply to comment aParentId of the page or blog post. */
	public CreateCommentCommand newCreateCommentCommand(long aPageId, long aParentId, String aContent)
	{
		return new CreateCommentCommand(aPageId, aParentId, aContent);
	}

	public EditCommentCommand newEditCommentCommand(long aCommentId, String aContent)
	{
		return new EditCommentCommand(aCommentId, aContent);
	}

	public DeleteCommentCommand newDeleteCommentCommand(long aCommentId)
	{
		return new DeleteCommentCommand(aCommentId);
	}
}
