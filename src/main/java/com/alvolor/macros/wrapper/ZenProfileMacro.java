/*
 * Gives ZenWrapperMacro only a wrapped macro name and a fallback header. The base shouldIgnore is
 * kept, so this wrapper is never skipped, and the base handles header choice and rendering.
 */
package com.alvolor.macros.wrapper;

/**
 * A Zen wrapper macro for the standard {profile} macro.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenProfileMacro extends ZenWrapperMacro {
    public static final String WRAPPED_MACRO_NAME = "profile";
    public static final String DEFAULT_HEADER = "Profile";

    @Override
    public String getWrappedMacroName() {
        return WRAPPED_MACRO_NAME;
    }

    @Override
    public String getDefaultHeader() {
        return DEFAULT_HEADER;
    }
}
