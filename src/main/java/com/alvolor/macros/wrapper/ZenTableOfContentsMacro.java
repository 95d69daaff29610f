package com.alvolor.macros.wrapper;

/**
 * A Zen wrapper macro for the standard {toc} macro. Renders nothing outside of a page.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenTableOfContentsMacro extends ZenWrapperMacro {
    // This name is passed to the wrapper template, and the template renders the wrapped macro.
    public static final String WRAPPED_MACRO_NAME = "toc";
    public static final String DEFAULT_HEADER = "Contents";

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
        // Outside a page there are no headings to list.
        return !isOnPage();
    }
}
