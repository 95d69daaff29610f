package com.atlassian.mail;

/**
 * Stand-in for the Atlassian mail library's message: the addresses, subject, body and MIME type of
 * one e-mail, handed to an SMTP server to send.
 */
public class Email
{
	private String to;
	private String cc;
	private String bcc;
	private String from;
	private String fromName;
	private String replyTo;
	private String subject;
	private String body;
	private String mimeType = "text/plain";

	/**
	 * A message to the given recipients (comma-separated), as plain text until told otherwise.
	 */
	public Email(String to)
	{
		this.to = to;
	}

	public String getTo()
	{
		return to;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public String getCc()
	{
		return cc;
	}

	public void setCc(String cc)
	{
		this.cc = cc;
	}

	public String getBcc()
	{
		return bcc;
	}

	public void setBcc(String bcc)
	{
		this.bcc = bcc;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public String getReplyTo()
	{
		return replyTo;
	}

	public void setReplyTo(String replyTo)
	{
		this.replyTo = replyTo;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}
}
