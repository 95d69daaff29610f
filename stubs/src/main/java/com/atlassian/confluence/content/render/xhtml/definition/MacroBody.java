package com.atlassian.confluence.content.render.xhtml.definition;

/**
 * Stand-in for Confluence's macro body: the text between a macro's tags.
 */
public interface MacroBody
{
	/** The body as written: storage format for a rich-text body, plain text otherwise. */
	String getBody();
}
