/*
 * Renders a fixed template inline and adds no context entries of its own, so anything the template
 * shows comes from the parameters and context that the parent's execute prepares for this call.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class FacebookLikeBoxMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/facebook-likebox.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
