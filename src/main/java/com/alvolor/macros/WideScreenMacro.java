/*
 * Renders the expand template inline without reading any parameters of its own.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class WideScreenMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/expand.vm";

    /**
     * execute is synchronized, so calls on one instance run one at a time.
     */
    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        // super.execute runs first, as it does in each macro here that renders a template.
        super.execute(parameters, body, conversionContext);
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
