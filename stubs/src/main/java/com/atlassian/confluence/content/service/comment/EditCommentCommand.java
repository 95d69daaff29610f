package com.atlassian.confluence.content.service.comment;

import com.atlassian.confluence.core.service.ServiceCommand;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

/**
 * Stand-in for Confluence's command changing the text of a comment as the current user.
 */
public class EditCommentCommand implements ServiceCommand
{
	private final long commentId;
	private final String content;

	public EditCommentCommand(long aCommentId, String aContent)
	{
		commentId = aCommentId;
		content = aContent;
	}

	public void execute()
	{
		CommentManager commentManager = (CommentManager) ContainerManager.getComponent("commentManager");
		PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
		Comment comment = commentManager.getComment(commentId);
		if (comment == null)
			throw new IllegalArgumentException("No comment with id " + commentId);
		if (content == null || content.trim().length() == 0)
			throw new IllegalArgumentException("A comment needs some text");
		if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, comment))
			throw new SecurityException("You may not edit this comment");
		commentManager.updateCommentContent(comment, content);
	}
}
