/*
 * Renders a space's name through an inline Velocity template, taking the space from the key
 * parameter or else the page's own space.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.core.Zen;

import java.util.Map;

public class SpaceNameMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/space-name.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // zen:key=The key of the space to return the name for (optional - defaults to current space)
        if (hasStringValue("key") && !Zen.isSpace(stringValue("key")))
            throw new MacroExecutionException("Specified space key '" + stringValue("key")
                    + "' does not exist.");
        // The Space object itself goes into the context as "space", and the template picks out
        // what to show.
        velocityContextAdd("space", hasStringValue("key") ? spaceFromValue("key")
                : getSpace());
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.INLINE;
    }

    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
