/*
 * Renders a fixed template with whatever context the parent execution prepares, adding nothing of
 * its own, and reports inline output.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class ZenMasterMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/zen-master.vm";

	public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);
		return renderTemplate(TEMPLATE_NAME);
	}

	public Macro.OutputType getOutputType() {
		return Macro.OutputType.INLINE;
	}
}
