/*
 * Renders the copy-element template with a generated id once a 'selector' parameter is confirmed
 * present.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class CopyElementMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/copy-element.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // A missing selector fails before any id is generated.
        if (!hasStringValue("selector"))
            throw new MacroExecutionException("Missing selector parameter");

        velocityContextAdd("uniqueId", Zen.safeId("copy-element"));

        return renderTemplate(TEMPLATE_NAME);
    }
}
