/*
 * Stands in for a retired tab view page macro by returning a fixed error paragraph with the body
 * appended, whatever the parameters.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class TabViewPageMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/tab-view-page.vm";
    public static final String PAGE_PARAM_KEY = "0";
    public static final String TITLE_PARAM_KEY = "title";

    /**
     * Unlike the macros here that render templates, this one does not call super.execute.
     */
    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        // The result depends on no parameter; only the body changes the output.
        return
                "<p class='error'>"
                        + "Tab View Page macro not supported after Zen 3.2. Use Section Tabs instead."
                        + "</p>"
                        + body;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
