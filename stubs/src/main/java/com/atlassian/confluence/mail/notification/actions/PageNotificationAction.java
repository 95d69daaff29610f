package com.atlassian.confluence.mail.notification.actions;

import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;

/**
 * Stand-in for Confluence's action that starts or stops the user's watch on a page or blog post,
 * named by the "entityId" parameter. Only logged-in users who may view the page are let in.
 */
public class PageNotificationAction extends AbstractPageAwareAction
{
	private NotificationManager notificationManager;

	public void setNotificationManager(NotificationManager aManager)
	{
		notificationManager = aManager;
	}

	/** The id of the page watched; the same as the page id. */
	public long getEntityId()
	{
		return getPageId();
	}

	public void setEntityId(long anId)
	{
		setPageId(anId);
	}

	@Override
	public boolean isPermitted()
	{
		return getAuthenticatedUser() != null && super.isPermitted();
	}

	public String startWatching()
	{
		notificationManager.addContentNotification(getAuthenticatedUser(), getPage());
		return SUCCESS;
	}

	public String stopWatching()
	{
		notificationManager.removeContentNotification(getAuthenticatedUser(), getPage());
		return SUCCESS;
	}
}
