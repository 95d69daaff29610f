/*
 * Renders the gallery scroller template inline. Unlike the no-body macros beside it, it extends
 * the base macro directly, and it adds nothing to the template context beyond what the parent's
 * execute prepares from the parameters and body.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class GalleryScrollerMacro extends ZenBaseMacro {

    public static final String TEMPLATE_NAME = "zen/templates/gallery-scroller.vm";

    @Override
    public synchronized String execute(Map params, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(params, body, context);
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
