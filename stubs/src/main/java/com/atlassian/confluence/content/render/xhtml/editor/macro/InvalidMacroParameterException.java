package com.atlassian.confluence.content.render.xhtml.editor.macro;

/**
 * Stand-in for Confluence's failure to read a macro parameter.
 */
public class InvalidMacroParameterException extends Exception
{
	public InvalidMacroParameterException()
	{
	}

	public InvalidMacroParameterException(String aMessage)
	{
		super(aMessage);
	}

	public InvalidMacroParameterException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}

	public InvalidMacroParameterException(Throwable aCause)
	{
		super(aCause);
	}
}
