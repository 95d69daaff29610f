package com.atlassian.mail;

import com.atlassian.mail.server.MailServerManager;

import java.io.File;

/**
 * Stand-in for the Atlassian mail library's entry point: hands out the mail server manager, whose
 * default SMTP server writes messages into the folder the host sets here.
 */
public class MailFactory
{
	private static File mailFolder;

	/**
	 * Called once by the host with the folder that sent messages go into (its home folder's
	 * mail/). Until it is set there is no default SMTP server.
	 */
	public static void setMailFolder(File folder)
	{
		mailFolder = folder;
	}

	public static MailServerManager getServerManager()
	{
		return new MailServerManager(mailFolder);
	}
}
