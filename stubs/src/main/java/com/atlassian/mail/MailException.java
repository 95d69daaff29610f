package com.atlassian.mail;

/**
 * Stand-in for the Atlassian mail library's failure to send a message.
 */
public class MailException extends Exception
{
	public MailException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
