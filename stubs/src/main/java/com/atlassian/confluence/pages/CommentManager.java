package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.comment.CommentCreateEvent;
import com.atlassian.confluence.event.events.content.comment.CommentRemoveEvent;
import com.atlassian.confluence.event.events.content.comment.CommentUpdateEvent;
import com.atlassian.event.api.EventPublisher;

import java.util.ArrayList;

/**
 * Stand-in for Confluence's comment manager (bean "commentManager"): adds, edits and removes
 * comments on content, publishing the matching events.
 */
public class CommentManager
{
	private ContentEntityManager contentEntityManager;
	private EventPublisher eventPublisher;

	public void setContentEntityManager(ContentEntityManager aManager)
	{
		contentEntityManager = aManager;
	}

	public void setEventPublisher(EventPublisher aPublisher)
	{
		eventPublisher = aPublisher;
	}

	/** The comment of that id, or null. */
	public Comment getComment(long anId)
	{
		ContentEntityObject content = contentEntityManager.getById(anId);
		return content instanceof Comment ? (Comment) content : null;
	}

	/** Adds a comment by the current user to the content, as a reply when a parent is given. */
	public Comment addCommentToObject(ContentEntityObject anOwner, Comment aParent, String aBody)
	{
		Comment comment = new Comment();
		comment.setOwner(anOwner);
		comment.setBodyAsString(aBody);
		if (aParent != null)
		{
			comment.setParent(aParent);
			aParent.getChildren().add(comment);
		}
		if (anOwner instanceof AbstractPage)
			((AbstractPage) anOwner).getComments().add(comment);
		contentEntityManager.saveContentEntity(comment, null, null);
		eventPublisher.publish(new CommentCreateEvent(this, comment));
		return comment;
	}

	/** Saves the comment with a new body as a new version. */
	public void updateCommentContent(Comment aComment, String aBody)
	{
		Comment original = (Comment) aComment.clone();
		aComment.setBodyAsString(aBody);
		contentEntityManager.saveContentEntity(aComment, original, null);
		eventPublisher.publish(new CommentUpdateEvent(this, aComment, original));
	}

	/** Removes the comment; its replies move up to its parent. */
	public void removeCommentFromObject(Comment aComment)
	{
		if (aComment.getOwner() instanceof AbstractPage)
			((AbstractPage) aComment.getOwner()).getComments().remove(aComment);
		if (aComment.getParent() != null)
			aComment.getParent().getChildren().remove(aComment);
		for (Comment reply : new ArrayList<Comment>(aComment.getChildren()))
		{
			reply.setParent(aComment.getParent());
			if (aComment.getParent() != null)
				aComment.getParent().getChildren().add(reply);
		}
		aComment.getChildren().clear();
		contentEntityManager.removeContentEntity(aComment);
		eventPublisher.publish(new CommentRemoveEvent(this, aComment));
	}
}
