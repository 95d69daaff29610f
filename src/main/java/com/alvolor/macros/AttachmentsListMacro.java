/*
 * Renders an inline list of attachments by passing what Zen.getAttachments returns for the current
 * page to the attachments-list template.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class AttachmentsListMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/attachments-list.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // The list always belongs to the page the macro sits on; no parameter selects another
        // page.
        velocityContextAdd("attachments", Zen.getAttachments(getPage()));

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
