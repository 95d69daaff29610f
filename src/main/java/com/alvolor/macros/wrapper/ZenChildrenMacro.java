package com.alvolor.macros.wrapper;

import com.alvolor.core.Zen;

/**
 * A Zen wrapper macro for the {simple-children} macro.
 * Renders nothing outside of a page or on a historical version of a page.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenChildrenMacro extends ZenWrapperMacro {
    // This name is passed to the wrapper template, and the template renders the wrapped macro.
    public static final String WRAPPED_MACRO_NAME = "simple-children";
    public static final String DEFAULT_HEADER = "Contains";

    @Override
    public String getWrappedMacroName() {
        return WRAPPED_MACRO_NAME;
    }

    public String getDefaultHeader() {
        return DEFAULT_HEADER;
    }

    public boolean shouldIgnore() {
        // A historical version or a non-page context renders nothing, so the child list is not
        // built.
        return !isOnPage() || Zen.isHistorical(getPage());
    }
}
