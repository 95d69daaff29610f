package com.atlassian.confluence.content.render.xhtml.definition;

/**
 * Stand-in for Confluence's plain-text macro body: text handed to the macro as it is written.
 */
public class PlainTextMacroBody implements MacroBody
{
	private final String body;

	public PlainTextMacroBody(String aText)
	{
		body = aText;
	}

	public String getBody()
	{
		return body;
	}
}
