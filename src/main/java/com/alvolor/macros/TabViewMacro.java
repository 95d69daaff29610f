/*
 * Stands in for a retired tab view macro. Every call returns a fixed error paragraph followed by
 * the macro body unchanged, so the page content stays visible.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class TabViewMacro extends ZenBaseMacro {
    public static final String TEMPLATE_NAME = "zen/templates/tab-view.vm";
    public static final String PAGE_TITLES_PARAM_KEY = "pageTitles";
    public static final String PAGE_NUMBERS_PARAM_KEY = "pageNumbers";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        // The body is appended as given, with no encoding, after the error paragraph.
        return
                "<p class='error'>"
                        + "Tab View macro not supported after Zen 3.2. Use Section Tabs instead."
                        + "</p>"
                        + body;
    }

    /**
     * Inline output places the error paragraph where the macro was put.
     */
    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
