/*
 * Renders an inline link from the add-comment-link template, with the link text taken from the
 * first unnamed parameter.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class AddCommentLinkMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/add-comment-link.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // Falls back to 'Add Comment' when the unnamed parameter is missing.
        velocityContextAdd("linkText", stringValue("0", "Add Comment"));

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
