/*
 * Renders the clear template with no values of its own; only the base macro's handling of the
 * arguments comes before the render.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class ClearMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/clear.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);
        
        return renderTemplate(TEMPLATE_NAME);
    }

}
