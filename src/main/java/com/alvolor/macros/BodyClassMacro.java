/*
 * Renders the inline body-class template and passes the first unnamed parameter as 'bodyClass'
 * when that value is set.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class BodyClassMacro extends NoBodyMacro
{
    public static final String TEMPLATE_NAME = "zen/templates/body-class.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        // The base macro handles the same arguments before the value helpers below are used.
        super.execute(parameters, body, conversionContext);

        String bodyClass = stringValue("0");

        // An unset value leaves bodyClass out of the context, so the template receives no class at
        // all.
        if(Zen.isSet(bodyClass)) {
            velocityContextAdd("bodyClass", bodyClass);
        }

        return renderTemplate(TEMPLATE_NAME);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Properties

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
