/*
 * Shows the restrict-section template inline only to viewers outside the macro's user list.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class RestrictSectionMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/restrict-section.vm";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		// The membership test alone chooses between empty output and the rendered template.
		if (isCurrentUserInUsers()) return "";
		else return renderTemplate( TEMPLATE_NAME);
	}
	
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
