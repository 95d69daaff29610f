/*
 * Renders an inline login link template that points at a chosen page, or at a URL given instead.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class SimpleLoginMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/simple-login.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // zen:link=The page to link to
        // zen:url=Optional URL that replaces the page link
        velocityContextAdd("link", pageFromValue("link").getUrlPath());
        if (hasStringValue("url")) {
            velocityContextAdd("link", stringValue("url"));
        }

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
