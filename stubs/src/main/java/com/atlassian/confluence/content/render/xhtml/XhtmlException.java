package com.atlassian.confluence.content.render.xhtml;

/**
 * Stand-in for Confluence's storage-format failure: a body that cannot be read as storage
 * format, or a macro that is not in it.
 */
public class XhtmlException extends Exception
{
	public XhtmlException()
	{
	}

	public XhtmlException(String aMessage)
	{
		super(aMessage);
	}

	public XhtmlException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}

	public XhtmlException(Throwable aCause)
	{
		super(aCause);
	}
}
