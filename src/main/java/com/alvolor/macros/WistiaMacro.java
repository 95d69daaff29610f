/*
 * Renders its template inline; the macro itself reads no parameters.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

// Embeds a screencast hosted on http://wistia.com/
public class WistiaMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/wistia.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        // super.execute is the only step before rendering, so anything the template shows must
        // come from what that call sets up.
        super.execute(parameters, body, conversionContext);
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
