package com.atlassian.renderer.v2.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

/**
 * Stand-in for the old (Confluence 3) wiki renderer's macro base class. The stand-in's renderer
 * never runs macros through it; it only gives the members the plug-in's macros override.
 */
public abstract class BaseMacro
{
	public abstract boolean hasBody();

	public abstract RenderMode getBodyRenderMode();

	public abstract TokenType getTokenType(Map parameters, String body, RenderContext context);

	public abstract String execute(Map parameters, String body, RenderContext renderContext) throws MacroException;

	/** Whether the macro's output sits inside a line of text; block by default. */
	public boolean isInline()
	{
		return false;
	}
}
