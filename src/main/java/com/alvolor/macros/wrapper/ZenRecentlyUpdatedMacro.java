/*
 * Adds a parameter default in front of the ZenWrapperMacro render path. The base ignore rule is
 * kept, so output is never skipped.
 */
package com.alvolor.macros.wrapper;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.opensymphony.util.TextUtils;

import java.util.Map;

/**
 * <p>A Zen wrapper macro for the standard {recently-updated} macro.</p>
 * <p>Uses the <code>sidebar</code> theme unless a theme is given.</p>
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenRecentlyUpdatedMacro extends ZenWrapperMacro {
    public static final String WRAPPED_MACRO_NAME = "recently-updated";
    public static final String DEFAULT_HEADER = "Latest Updates";

    @Override
    public String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        String theme = (String)parameters.get("theme");
        // A null or empty theme counts as unset.
        if (!TextUtils.stringSet(theme)) {
            // The default is written into the caller's map before super.execute receives it, so it
            // travels with the other parameters. This method is not synchronized itself, unlike
            // the base execute.
            parameters.put("theme", "sidebar");
        }
        return super.execute(parameters, body, conversionContext);
    }

    @Override
    public String getWrappedMacroName() {
        return WRAPPED_MACRO_NAME;
    }

    public String getDefaultHeader() {
        return DEFAULT_HEADER;
    }
}
