/*
 * Renders an inline greeting. After the parent's setup, it puts the object returned by Zen.getUser
 * into the template context under "user" and then renders the greeting template. Anything the
 * greeting shows about that user is read inside the template.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class GreetingMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/greeting.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(parameters, body, context);
        velocityContextAdd("user", Zen.getUser());
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
