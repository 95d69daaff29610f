/*
 * Renders an inline element with a body from the reveal template, requiring an id parameter.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.util.ZenString;

import java.util.Map;

public class RevealMacro extends ZenBaseMacro {
	public static final String TEMPLATE_NAME = "zen/templates/reveal.vm";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		// The outer paragraph is stripped before the call below, so the base execute receives the
		// trimmed body.
		body = ZenString.removeOuterParagraph( body);
		super.execute( parameters, body, conversionContext);
		
		// A missing id is an error because no fallback value is supplied.
		if (!hasStringValue( "id")) throw new MacroExecutionException( "Missing parameter: id");
		
		return renderTemplate( TEMPLATE_NAME);
	}
	
	public RenderMode getBodyRenderMode() { return RenderMode.COMPATIBILITY_MODE; }
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
