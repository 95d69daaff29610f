package com.alvolor.macros;

import com.atlassian.confluence.macro.Macro;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

/**
 * Renders nothing; the body is kept out of the page output.
 */
public class CommentMacro extends ZenBaseMacro {

    /**
     * The body and parameters are ignored in every case.
     */
    public synchronized String execute(Map parameters, String body, RenderContext renderContext) throws MacroException {
        return "";
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
