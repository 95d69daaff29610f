package com.atlassian.mail.server;

import com.atlassian.mail.Email;
import com.atlassian.mail.MailException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Atlassian mail library's SMTP server: instead of talking SMTP it writes each
 * message it is given into its folder, one text file a message (headers, a blank line, the body).
 */
public class SMTPMailServer
{
	/**
	 * The sender used when a message names none.
	 */
	private static final String DEFAULT_FROM = "confluence@localhost";

	private final File folder;

	public SMTPMailServer(File folder)
	{
		this.folder = folder;
	}

	public String getDefaultFrom()
	{
		return DEFAULT_FROM;
	}

	/**
	 * Writes the message to message-N.txt, N being the next number not yet taken in the folder.
	 */
	public synchronized void send(Email email) throws MailException
	{
		try
		{
			folder.mkdirs();
			String[] names = folder.list();
			int n = names == null ? 1 : names.length + 1;
			File file = new File(folder, "message-" + n + ".txt");
			while (file.exists())
			{
				n++;
				file = new File(folder, "message-" + n + ".txt");
			}

			String from = email.getFrom() == null || email.getFrom().isEmpty() ? getDefaultFrom() : email.getFrom();
			if (email.getFromName() != null && !email.getFromName().isEmpty())
			{
				from = email.getFromName() + " <" + from + ">";
			}

			StringBuilder text = new StringBuilder();
			header(text, "To", email.getTo());
			header(text, "Cc", email.getCc());
			header(text, "Bcc", email.getBcc());
			header(text, "From", from);
			header(text, "Reply-To", email.getReplyTo());
			header(text, "Subject", email.getSubject());
			header(text, "Content-Type", email.getMimeType());
			text.append("\n");
			if (email.getBody() != null)
			{
				text.append(email.getBody());
			}

			Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			try
			{
				out.write(text.toString());
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException ex)
		{
			throw new MailException("Could not write the message into " + folder, ex);
		}
	}

	private static void header(StringBuilder text, String name, String value)
	{
		if (value != null && !value.isEmpty())
		{
			text.append(name).append(": ").append(value).append("\n");
		}
	}
}
