/*
 * Renders the disappear template for a macro that takes a body, with a visibility flag, and
 * requires an 'id' parameter. Its body is rendered in compatibility mode.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

public class DisappearMacro extends ZenBaseMacro {

    public static final String TEMPLATE_NAME = "zen/templates/disappear.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        super.execute(parameters, body, conversionContext);

        // The check runs before any context value is added, so a missing id stops rendering.
        if(!hasStringValue("id"))
            throw new MacroExecutionException("Missing parameter: id");

        // 'visible' is read as a boolean and passed to the template.
        velocityContextAdd("visible", booleanValue("visible"));

        return renderTemplate(TEMPLATE_NAME);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Properties

    public RenderMode getBodyRenderMode() {
        // Compatibility mode is the render mode this macro declares for its body.
        return RenderMode.COMPATIBILITY_MODE;
    }

}
