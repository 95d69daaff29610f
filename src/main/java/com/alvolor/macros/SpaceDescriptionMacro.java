/*
 * Outputs the description of a space as HTML-encoded inline text. It uses the space named by the
 * key parameter, or else the page's own space.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.core.Zen;

import java.util.Map;

public class SpaceDescriptionMacro extends NoBodyMacro {

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // zen:key=The key of the space to get the description (optional - defaults to current space)
        if (hasStringValue("key") && !Zen.isSpace(stringValue("key")))
            throw new MacroExecutionException("Specified space key '" + stringValue("key") + "' does not exist.");

        // By this point any given key is known to exist, so spaceFromValue resolves it.
        Space space = hasStringValue("key") ? spaceFromValue("key") : getSpace();
        // The description body is returned HTML-encoded, with no template around it.
        return GeneralUtil.htmlEncode(space.getDescription().getBodyAsString());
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
