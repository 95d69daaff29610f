/*
 * Base for macros that render another macro inside a headed Zen wrapper template. Subclasses name
 * the wrapped macro and a fallback header, and may override shouldIgnore to return nothing in some
 * contexts.
 */
package com.alvolor.macros.wrapper;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.core.Zen;
import com.alvolor.macros.NoBodyMacro;

import java.util.Map;

abstract public class ZenWrapperMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/zen-wrapper.vm";
    public static final String HEADER_PARAM_KEY = "header";
    public static final String H1_PARAM_KEY = "h1";
    public static final String H2_PARAM_KEY = "h2";
    public static final String H3_PARAM_KEY = "h3";
    public static final String H4_PARAM_KEY = "h4";
    public static final String H5_PARAM_KEY = "h5";
    public static final String H6_PARAM_KEY = "h6";
    public static final Object WRAPPED_MACRO_KEY = "macroName";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);
        // An ignored call returns an empty string before any context entries are added.
        if (shouldIgnore()) return "";
        velocityContextAdd(WRAPPED_MACRO_KEY, getWrappedMacroName());
        // An explicit h1 to h6 parameter wins. Otherwise h1 comes from header, then the positional
        // 0 parameter, then getDefaultHeader(). For example, with only 0=Files given, h1 becomes
        // Files.
        if (!hasStringValue(H1_PARAM_KEY) && !hasStringValue(H2_PARAM_KEY) && !hasStringValue(H3_PARAM_KEY) && !hasStringValue(H4_PARAM_KEY) && !hasStringValue(H5_PARAM_KEY) && !hasStringValue(H6_PARAM_KEY)){
            velocityContextAdd(H1_PARAM_KEY, stringValue(HEADER_PARAM_KEY, stringValue("0", getDefaultHeader())));
        }
        // The template output is passed through Zen.render together with the current page.
        return Zen.render(renderTemplate(TEMPLATE_NAME), getPage());
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    abstract public String getWrappedMacroName();
    abstract public String getDefaultHeader();

    public boolean shouldIgnore() {
        return false;
    }
}
