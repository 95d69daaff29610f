/*
 * Renders the add-class template and passes the first unnamed parameter as 'cssClass' when it is
 * set.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class AddClassMacro extends NoBodyMacro
{
    public static final String TEMPLATE_NAME = "zen/templates/add-class.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        super.execute(parameters, body, conversionContext);

        String bodyClass = stringValue("0");

        // Zen.isSet decides whether a class was given. An unset value leaves cssClass out of the
        // context rather than setting it empty.
        if(Zen.isSet(bodyClass)) {
            velocityContextAdd("cssClass", bodyClass);
        }

        return renderTemplate(TEMPLATE_NAME);
    }
}
