/*
 * Wraps the attachments macro. It builds wiki markup for that macro from this macro's own
 * parameters, converts the markup to storage format and renders it for the current page. The
 * rendered result goes, together with a generated id, into the attachments-flex template.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.alvolor.core.Zen;

import java.util.Map;

public class AttachmentsFlexMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/attachments-flex.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // The id is built by Zen.safeId from this prefix.
        velocityContextAdd("safeId", Zen.safeId("attachments-flex-"));

        // All parameters this macro received are forwarded to the inner macro in its wiki-markup
        // form.
        String attachmentsMacroMarkup = "{attachments:" + buildParameterString(parameters) + "}";
        String attachmentsMacroStorage;

        try {
            attachmentsMacroStorage = Zen.migrateWikiMarkupToStorage(attachmentsMacroMarkup, getPage());
        } catch (WikiRenderException ex) {
            // A conversion failure becomes a MacroExecutionException with a fixed message.
            throw new MacroExecutionException("Failed to render attachments macro from attachments-flex macro.");
        }

        velocityContextAdd("attachmentsMacro", Zen.render(attachmentsMacroStorage, getPage()));

        return renderTemplate(TEMPLATE_NAME);
    }
}
