package com.atlassian.confluence.content.service.comment;

import com.atlassian.confluence.core.service.ServiceCommand;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

/**
 * Stand-in for Confluence's command adding a comment, or a reply to one, to a page or blog post
 * as the current user.
 */
public class CreateCommentCommand implements ServiceCommand
{
	private final long pageId;
	private final long parentId;
	private final String content;
	private Comment comment;

	/** aParentId is 0 for a top-level comment. */
	public CreateCommentCommand(long aPageId, long aParentId, String aContent)
	{
		pageId = aPageId;
		parentId = aParentId;
		content = aContent;
	}

	public void execute()
	{
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		CommentManager commentManager = (CommentManager) ContainerManager.getComponent("commentManager");
		PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
		AbstractPage page = pageManager.getAbstractPage(pageId);
		if (page == null || !page.isCurrent())
			throw new IllegalArgumentException("No page with id " + pageId);
		if (content == null || content.trim().length() == 0)
			throw new IllegalArgumentException("A comment needs some text");
		Comment parent = null;
		if (parentId != 0)
		{
			parent = commentManager.getComment(parentId);
			if (parent == null || parent.getOwner() != page)
				throw new IllegalArgumentException("No comment with id " + parentId + " on page " + pageId);
		}
		if (!permissionManager.hasCreatePermission(AuthenticatedUserThreadLocal.get(), page, Comment.class))
			throw new SecurityException("You may not comment on " + page.getTitle());
		comment = commentManager.addCommentToObject(page, parent, content);
	}

	/** The comment made, once executed. */
	public Comment getComment()
	{
		return comment;
	}
}
