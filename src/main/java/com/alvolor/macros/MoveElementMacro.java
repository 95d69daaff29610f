/*
 * Renders the shared copy-element template in move mode. It first requires a selector parameter,
 * then adds a unique id from Zen.safeId and sets moveElement to "true" in the template context.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class MoveElementMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/copy-element.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(parameters, body, context);

        if (!hasStringValue("selector")) {
            throw new MacroExecutionException("Missing selector parameter");
        }

        velocityContextAdd("uniqueId", Zen.safeId("copy-element"));
        velocityContextAdd("moveElement", "true");

        return renderTemplate(TEMPLATE_NAME);
    }
}
