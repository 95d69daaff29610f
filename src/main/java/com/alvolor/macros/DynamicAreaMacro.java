/*
 * Renders an inline image that is attached to the current page or to 'attachment-page', and
 * optionally links it to the page named by 'link'. Each failed lookup stops rendering with a
 * MacroExecutionException that names the missing image or page. The image must be attached to the
 * resolved page.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.util.GeneralUtil;
import com.alvolor.core.Zen;

import java.util.Map;

public class DynamicAreaMacro extends NoBodyMacro
{
    public static final String TEMPLATE_NAME = "zen/templates/dynamic-area.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        super.execute(parameters, body, conversionContext);

        // get the image to use

        String image = stringValue("0");

        // Only null counts as missing here, unlike the Zen.isSet checks in the other macros.
        if(image == null) {
            throw new MacroExecutionException("No image specified.");
        }

        velocityContextAdd("image", image);

        // get the attachment page

        AbstractPage attachmentPage = pageFromValue("attachment-page", null);

        // A page name that is given but does not resolve is an error; an absent name falls back to
        // the current page below.
        if(attachmentPage == null && hasStringValue("attachment-page")) {
            throw new MacroExecutionException("Unable to locate the specified attachment page '" + stringValue("attachment-page") + "'.");
        }

        if(attachmentPage == null && !hasStringValue("attachment-page")) {
            attachmentPage = getPage();
        }

        // This check runs after the page is resolved so the error can name that page.
        if(!Zen.pageHasAttachment(attachmentPage, image)) {
            throw new MacroExecutionException("Image '" + image + "' is not found attached to the specified page '" + attachmentPage.getTitle() + "'.");
        }

        velocityContextAdd("attachmentPage", attachmentPage);

        // handle any link that was provided - if none then will be skipped

        AbstractPage linkPage = pageFromValue("link", null);

        // Without a resolvable link, url and internalLink stay out of the context.
        if(linkPage != null) {
            velocityContextAdd("url", Zen.getContextPath() + GeneralUtil.htmlEncode(linkPage.getUrlPath()));
            velocityContextAdd("internalLink", "true");
        }

        // anchor (which could have come from a given link, or been supplied independently - see anchorFromValue)

        velocityContextAdd("anchor", anchorFromValue("link"));

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
