package com.atlassian.confluence.diff;

/**
 * Stand-in for Confluence's failure to compare two versions of content.
 */
public class DiffException extends Exception
{
	public DiffException()
	{
	}

	public DiffException(String aMessage)
	{
		super(aMessage);
	}

	public DiffException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}

	public DiffException(Throwable aCause)
	{
		super(aCause);
	}
}
