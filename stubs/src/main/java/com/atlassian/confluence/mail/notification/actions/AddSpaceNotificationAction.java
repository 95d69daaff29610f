package com.atlassian.confluence.mail.notification.actions;

import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

/**
 * Stand-in for Confluence's action that starts the user's watch on a space ("key"). Only
 * logged-in users, for a space that exists, are let in.
 */
public class AddSpaceNotificationAction extends AbstractSpaceAction
{
	private NotificationManager notificationManager;

	public void setNotificationManager(NotificationManager aManager)
	{
		notificationManager = aManager;
	}

	@Override
	public boolean isPermitted()
	{
		return getAuthenticatedUser() != null && getSpace() != null;
	}

	@Override
	public String execute() throws Exception
	{
		notificationManager.addSpaceNotification(getAuthenticatedUser(), getSpace());
		return SUCCESS;
	}
}
