/*
 * Base for macros that wrap their rich-text body in a div or span: subclasses override the CSS
 * class, id and span hooks, and execute feeds those values into the simple-div template.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public abstract class SimpleDivMacro extends ZenBaseMacro {
	public static final String TEMPLATE_NAME = "zen/templates/simple-div.vm";
	
	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		velocityContextAdd( "id", getCssId());
		velocityContextAdd( "class", getCssClass());
		velocityContextAdd( "tag", (isSpan()? "span" : "div"));
		// The rendered template is trimmed so its surrounding whitespace does not reach the page.
		return renderTemplate( TEMPLATE_NAME).trim();
	}
	
	// Hooks for extensions.
	protected String getCssClass() { return null; }
	/**
	 * A null id, like the null default class, reaches the template unchanged.
	 */
	protected String getCssId() { return null; }
	protected boolean isSpan() { return false; }
	
	public Macro.BodyType getBodyType()      { return Macro.BodyType.RICH_TEXT; }
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE;  }
	public boolean isInline() { return false; }
}
