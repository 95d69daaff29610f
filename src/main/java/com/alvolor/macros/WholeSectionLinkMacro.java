/*
 * Resolves a page parameter to a URL and renders a link template with a generated id, adjusting
 * the result's outer paragraph before returning it.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenString;

import java.util.Map;

public class WholeSectionLinkMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/whole-section-link.vm";
    public static final String PAGE_PARAM = "page";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // zen:page=The name of the page to link to
        AbstractPage target = pageFromValue(PAGE_PARAM, null);
        // A page that cannot be resolved fails the macro, and the raw parameter value is quoted in
        // the message.
        if (target == null)
            throw new MacroExecutionException("Unable to locate specified page: '" + stringValue(PAGE_PARAM) + "'");
        velocityContextAdd("url", Zen.getPageURL(target, true));
        // An id built by Zen.safeId from this prefix is passed for the template to use.
        velocityContextAdd("safeId", Zen.safeId("whole-section-link-"));

        return ZenString.ensureOuterParagraph(renderTemplate(TEMPLATE_NAME), false);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
