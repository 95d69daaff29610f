package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Confluence's notification manager: the watches users keep on pages, blog posts
 * and spaces. Content is matched by id (old versions share it), spaces by key.
 */
public class NotificationManager
{
	private final List<Notification> notifications = new ArrayList<Notification>();

	/** Adds the user's watch on the content, or returns the one already kept; null for an anonymous user. */
	public synchronized Notification addContentNotification(User aUser, ContentEntityObject aContent)
	{
		if (aUser == null)
			return null;
		Notification notification = getNotificationByUserAndContent(aUser, aContent);
		if (notification == null)
		{
			notification = new Notification((ConfluenceUser) aUser, aContent.getLatestVersion(), null);
			notifications.add(notification);
		}
		return notification;
	}

	public synchronized void removeContentNotification(User aUser, ContentEntityObject aContent)
	{
		notifications.remove(getNotificationByUserAndContent(aUser, aContent));
	}

	/** The user's watch on the content, or null. */
	public synchronized Notification getNotificationByUserAndContent(User aUser, ContentEntityObject aContent)
	{
		if (aUser == null || aContent == null)
			return null;
		for (Notification notification : notifications)
			if (notification.getContent() != null && notification.getContent().getId() == aContent.getId()
				&& notification.getReceiver().getName().equals(aUser.getName()))
				return notification;
		return null;
	}

	public boolean isWatchingContent(User aUser, ContentEntityObject aContent)
	{
		return getNotificationByUserAndContent(aUser, aContent) != null;
	}

	/** Every watch on the content. */
	public synchronized List<Notification> getNotificationsByContent(ContentEntityObject aContent)
	{
		List<Notification> found = new ArrayList<Notification>();
		for (Notification notification : notifications)
			if (aContent != null && notification.getContent() != null && notification.getContent().getId() == aContent.getId())
				found.add(notification);
		return found;
	}

	/** Adds the user's watch on the space, or returns the one already kept; null for an anonymous user. */
	public synchronized Notification addSpaceNotification(User aUser, Space aSpace)
	{
		if (aUser == null)
			return null;
		Notification notification = getNotificationByUserAndSpace(aUser, aSpace);
		if (notification == null)
		{
			notification = new Notification((ConfluenceUser) aUser, null, aSpace);
			notifications.add(notification);
		}
		return notification;
	}

	public synchronized void removeSpaceNotification(User aUser, Space aSpace)
	{
		notifications.remove(getNotificationByUserAndSpace(aUser, aSpace));
	}

	/** The user's watch on the space, or null. */
	public synchronized Notification getNotificationByUserAndSpace(User aUser, Space aSpace)
	{
		if (aUser == null || aSpace == null)
			return null;
		for (Notification notification : notifications)
			if (notification.getSpace() != null && notification.getSpace().getKey().equals(aSpace.getKey())
				&& notification.getReceiver().getName().equals(aUser.getName()))
				return notification;
		return null;
	}

	public boolean isWatchingSpace(User aUser, Space aSpace)
	{
		return getNotificationByUserAndSpace(aUser, aSpace) != null;
	}

	/** Whether the user watches the page (when one is given) or the space. */
	public boolean isUserWatchingPageOrSpace(User aUser, Space aSpace, AbstractPage aPage)
	{
		return (aPage != null && isWatchingContent(aUser, aPage)) || isWatchingSpace(aUser, aSpace);
	}
}
