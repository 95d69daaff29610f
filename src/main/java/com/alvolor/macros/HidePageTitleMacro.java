/*
 * Renders the hide-page-title template after the parent's setup and adds nothing of its own;
 * unlike the other macros here, it does not override the output type.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class HidePageTitleMacro extends NoBodyMacro {
    
    public static final String TEMPLATE_NAME = "zen/templates/hide-page-title.vm";
    
    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(parameters, body, context);
        return renderTemplate(TEMPLATE_NAME);
    }
}
