package com.atlassian.confluence.mail.template;

import com.atlassian.mail.queue.MailQueueItem;
import com.atlassian.user.User;

/**
 * Stand-in for Confluence's queued notification mail: a recipient, a notification template and
 * an already rendered subject.
 */
public class PreRenderedMailNotificationQueueItem implements MailQueueItem
{
	private final User user;
	private final String templateName;
	private final String subject;

	protected PreRenderedMailNotificationQueueItem(User aUser, String aTemplateName, String aSubject)
	{
		user = aUser;
		templateName = aTemplateName;
		subject = aSubject;
	}

	public static PreRenderedMailNotificationQueueItem createFromTemplateFile(User aUser, String aTemplateName, String aSubject)
	{
		return new PreRenderedMailNotificationQueueItem(aUser, aTemplateName, aSubject);
	}

	public User getUser()
	{
		return user;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public String getSubject()
	{
		return subject;
	}
}
