package com.atlassian.confluence.mail.notification.listeners;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.user.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Confluence's notification data: the Velocity context, subject and template of one
 * notification, and the users already notified. The user who caused it is not notified unless
 * they asked to hear of their own actions.
 */
public class NotificationData
{
	private final Map<String, Serializable> context = new HashMap<String, Serializable>();
	private final Set<String> notified = new HashSet<String>();
	private String subject;
	private String templateName;

	public NotificationData(User aUser, boolean aNotifyOnOwnActions, ConfluenceEntityObject aContent)
	{
		if (aUser != null && !aNotifyOnOwnActions)
			notified.add(aUser.getName());
	}

	public void addToContext(String aKey, Serializable aValue)
	{
		context.put(aKey, aValue);
	}

	/** A copy of the context for one recipient. */
	public Map cloneContextForRecipient(User aUser)
	{
		return new HashMap<String, Serializable>(context);
	}

	public boolean doNotNotifyAgain(String aUserName)
	{
		return notified.contains(aUserName);
	}

	public void addDoNotNotifyAgain(String aUserName)
	{
		notified.add(aUserName);
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String aSubject)
	{
		subject = aSubject;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName(String aName)
	{
		templateName = aName;
	}
}
