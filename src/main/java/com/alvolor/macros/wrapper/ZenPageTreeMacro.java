package com.alvolor.macros.wrapper;

import com.alvolor.core.Zen;

/**
 * <p>A Zen wrapper macro for the standard {page-tree} macro.</p>
 * <p>Renders nothing outside of a page or on a historical version of a page.</p>
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenPageTreeMacro extends ZenWrapperMacro {
    // This name is passed to the wrapper template, and the template renders the wrapped macro.
    public static final String WRAPPED_MACRO_NAME = "page-tree";
    public static final String DEFAULT_HEADER = "Pages";

    @Override
    public String getWrappedMacroName() {
        return WRAPPED_MACRO_NAME;
    }

    @Override
    public String getDefaultHeader() {
        return DEFAULT_HEADER;
    }

    @Override
    public boolean shouldIgnore() {
        // A historical version or a non-page context renders nothing, so the page tree is not
        // built.
        return !isOnPage() || Zen.isHistorical(getPage());
    }
}
