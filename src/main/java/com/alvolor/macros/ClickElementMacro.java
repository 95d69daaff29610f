/*
 * Renders the click-element template with a link text and a generated id, after checking that both
 * 'selector' and 'link-text' are given.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class ClickElementMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/click-element.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // Both checks run before anything is added, so a missing parameter stops rendering with no
        // output.
        if (!hasStringValue("selector"))
            throw new MacroExecutionException("Missing selector parameter");
        if (!hasStringValue("link-text"))
            throw new MacroExecutionException("Missing link text parameter");

        // The link text is passed unescaped.
        velocityContextAdd("link-text", stringValueUnescaped("link-text"));
        velocityContextAdd("uniqueId", Zen.safeId("click-element"));

        return renderTemplate(TEMPLATE_NAME);
    }
}
