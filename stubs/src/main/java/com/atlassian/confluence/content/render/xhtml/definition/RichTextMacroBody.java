package com.atlassian.confluence.content.render.xhtml.definition;

/**
 * Stand-in for Confluence's rich-text macro body: storage format, rendered before the macro
 * gets it.
 */
public class RichTextMacroBody implements MacroBody
{
	private final String body;

	public RichTextMacroBody(String aStorageFormat)
	{
		body = aStorageFormat;
	}

	public String getBody()
	{
		return body;
	}
}
