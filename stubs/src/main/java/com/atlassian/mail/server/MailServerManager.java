package com.atlassian.mail.server;

import java.io.File;

/**
 * Stand-in for the Atlassian mail library's server manager: knows the one default SMTP server,
 * which writes messages into a folder.
 */
public class MailServerManager
{
	private final File mailFolder;

	public MailServerManager(File mailFolder)
	{
		this.mailFolder = mailFolder;
	}

	/**
	 * The server that writes into the mail folder, or null when the host has set no folder
	 * (no mail server configured).
	 */
	public SMTPMailServer getDefaultSMTPMailServer()
	{
		return mailFolder == null ? null : new SMTPMailServer(mailFolder);
	}
}
