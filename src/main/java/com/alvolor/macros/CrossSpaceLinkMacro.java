/*
 * Renders a link from the current page to the page with the same title in another space, named by
 * the first unnamed parameter. Rendering fails if that space does not exist. An optional link
 * image is looked up among the attachments of 'link-image-page', or of the current page by
 * default, and must be attached there.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.alvolor.core.Zen;

import java.util.Map;

public class CrossSpaceLinkMacro extends NoBodyMacro
{
    public static final String TEMPLATE_NAME = "zen/templates/cross-space-link.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        super.execute(parameters, body, conversionContext);

        String spaceKey = stringValue("0");


        // Zen.isSet rejects a missing key before any space lookup.
        if(!Zen.isSet(spaceKey)) {
            throw new MacroExecutionException("Missing space key parameter.");
        }

        Space space = Zen.getSpace(spaceKey);

        if(space == null) {
            throw new MacroExecutionException("Specified space key '" + spaceKey + "' does not exist.");

        }

        // The target is looked up by the current page's title in the named space.
        velocityContextAdd("target", Zen.getPage(spaceKey, getPage().getTitle()));

        AbstractPage attachmentPage = pageFromValue("link-image-page", null);

        // A page name that is given but does not resolve is an error; an absent name falls back to
        // the current page below.
        if(attachmentPage == null && hasStringValue("link-image-page")) {
            throw new MacroExecutionException("Unable to locate the specified attachment page '" + stringValue("link-image-page") + "'.");
        }

        if(attachmentPage == null) {
            attachmentPage = getPage();
        }

        String linkImage = stringValue("link-image");

        if(Zen.isSet(linkImage)) {
            // The attachment page enters the context only when a link image is given.
            velocityContextAdd("link-image-page", attachmentPage);

            // The image must be attached to the resolved page, and the error names both the image
            // and that page.
            if(!Zen.pageHasAttachment(attachmentPage, linkImage)) {
                throw new MacroExecutionException("Image '" + linkImage + "' is not found attached to the specified page '" + attachmentPage.getTitle() + "'.");
            }

            velocityContextAdd("link-image", linkImage);
        }

        return renderTemplate(TEMPLATE_NAME);
    }
}
