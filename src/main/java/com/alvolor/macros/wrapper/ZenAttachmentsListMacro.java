/*
 * Supplies ZenWrapperMacro with a wrapped macro name and a fallback header. Rendering, header
 * choice and the ignore rule all come from the base class, whose shouldIgnore returns false here.
 */
package com.alvolor.macros.wrapper;

/**
 * A Zen wrapper macro for the standard {attachments-list} macro.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenAttachmentsListMacro extends ZenWrapperMacro {
    public static final String WRAPPED_MACRO_NAME = "attachments-list";
    public static final String DEFAULT_HEADER = "Attachments";

    @Override
    public String getWrappedMacroName() {
        return WRAPPED_MACRO_NAME;
    }

    @Override
    public String getDefaultHeader() {
        return DEFAULT_HEADER;
    }
}
