package com.atlassian.confluence.macro;

/**
 * Stand-in for Confluence's macro failure: the renderer shows its message in an error box where
 * the macro would be.
 */
public class MacroExecutionException extends Exception
{
	public MacroExecutionException()
	{
	}

	public MacroExecutionException(String aMessage)
	{
		super(aMessage);
	}

	public MacroExecutionException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}

	public MacroExecutionException(Throwable aCause)
	{
		super(aCause);
	}
}
