package com.atlassian.confluence.mail.template;

import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.mail.Email;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.queue.MailQueueItem;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.user.User;

import java.util.Map;

/**
 * Stand-in for Confluence's queued notification mail: a recipient, a notification template, its
 * Velocity context and an already rendered subject. When the mail queue runs it, the template
 * (found under templates/email/html/) is rendered into an HTML message to the recipient's address
 * and handed to the default SMTP server.
 */
public class PreRenderedMailNotificationQueueItem implements MailQueueItem
{
	private static final String TEMPLATE_LOCATION = "templates/email/html/";

	private final User user;
	private final String templateName;
	private final String subject;
	private final Map context;

	protected PreRenderedMailNotificationQueueItem(User aUser, String aTemplateName, String aSubject, Map aContext)
	{
		user = aUser;
		templateName = aTemplateName;
		subject = aSubject;
		context = aContext;
	}

	public static PreRenderedMailNotificationQueueItem createFromTemplateFile(User aUser, String aTemplateName, String aSubject, Map aContext)
	{
		return new PreRenderedMailNotificationQueueItem(aUser, aTemplateName, aSubject, aContext);
	}

	public void execute() throws Exception
	{
		SMTPMailServer server = MailFactory.getServerManager().getDefaultSMTPMailServer();
		if (server == null)
			throw new IllegalStateException("No mail server is configured");
		Email email = new Email(user.getEmail());
		email.setSubject(subject);
		email.setMimeType("text/html");
		email.setBody(VelocityUtils.getRenderedTemplate(TEMPLATE_LOCATION + templateName, context));
		server.send(email);
	}
}
