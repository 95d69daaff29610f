package com.atlassian.confluence.content.service.comment;

import com.atlassian.confluence.core.service.ServiceCommand;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

/**
 * Stand-in for Confluence's command removing a comment as the current user.
 */
public class DeleteCommentCommand implements ServiceCommand
{
	private final long commentId;

	public DeleteCommentCommand(long aCommentId)
	{
		commentId = aCommentId;
	}

	public void execute()
	{
		CommentManager commentManager = (CommentManager) ContainerManager.getComponent("commentManager");
		PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
		Comment comment = commentManager.getComment(commentId);
		if (comment == null)
			throw new IllegalArgumentException("No comment with id " + commentId);
		if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.REMOVE, comment))
			throw new SecurityException("You may not remove this comment");
		commentManager.removeCommentFromObject(comment);
	}
}
