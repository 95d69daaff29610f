package com.atlassian.renderer.v2.macro;

/**
 * Stand-in for the old wiki renderer's macro failure.
 */
public class MacroException extends Exception
{
	public MacroException()
	{
	}

	public MacroException(String aMessage)
	{
		super(aMessage);
	}

	public MacroException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}

	public MacroException(Throwable aCause)
	{
		super(aCause);
	}
}
