package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

/**
 * Stand-in for Confluence's XHTML macro: the renderer runs each ac:structured-macro of a body
 * through the macro registered under its name and puts the returned HTML in its place.
 */
public interface Macro
{
	/** What kind of body the macro takes. */
	enum BodyType
	{
		NONE, PLAIN_TEXT, RICH_TEXT
	}

	/** Whether the macro's output is a block or sits inside a line. */
	enum OutputType
	{
		BLOCK, INLINE
	}

	/**
	 * The macro's HTML. The parameters hold the unnamed one under "0"; a rich-text body arrives
	 * rendered to HTML, a plain-text body as it is written.
	 */
	String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException;

	BodyType getBodyType();

	OutputType getOutputType();
}
