/*
 * Renders an inline image button that switches to a hover image and links to a space's blog or to
 * a page. Image names come from explicit 'image' and 'hover' parameters, or are built from an
 * unnamed shortcut plus a file type. The main image must be attached to the chosen page before
 * anything is rendered. Link, title, anchor, size and page then go into the Velocity context for
 * the active-image template.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.renderer.links.GenericLinkParser;
import com.alvolor.core.Zen;

import java.util.Map;

public class ActiveImageMacro extends NoBodyMacro
{
    public static final String TEMPLATE_NAME = "zen/templates/active-image.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        super.execute(parameters, body, conversionContext);

        boolean haveShortcut = hasStringValue("0");
        boolean haveImage = hasStringValue("image");
        boolean haveHover = hasStringValue("hover");

        // At least one of the shortcut, 'image' or 'hover' must be given.
        if(!haveShortcut && !haveImage && !haveHover) {
            throw new MacroExecutionException("No button images specified.");
        }

        String image = haveShortcut ? stringValue("0").trim() : "";
        String type = stringValue("type", "gif");

        // Example: shortcut 'go' with no type gives 'go.gif' and 'go-hover.gif'; explicit 'image'
        // or 'hover' values replace these names.
        String fullImageName = stringValue("image", image + "." + type);
        String fullHoverName = stringValue("hover", image + "-hover." + type);

        AbstractPage attachmentPage = pageFromValue("page", getPage());

        // Only the main image is checked against the attachments; the hover name is passed on
        // without a check.
        if(!Zen.pageHasAttachment(attachmentPage, fullImageName)) {
            throw new MacroExecutionException("Unable to locate specified full image: " + fullImageName);
        }

        velocityContextAdd("image", fullImageName);
        velocityContextAdd("imageHover", fullHoverName);

        if(hasStringValue("blog")) {
            // this button points to a blog
            velocityContextAdd("url", Zen.getContextPath() + "/display/blog-" + GeneralUtil.htmlEncode(stringValue("blog")));
            // A default title is added only when none is given; an explicit title is not copied
            // into the context here.
            if(!hasStringValue("title")) velocityContextAdd("title", "Blog");
            velocityContextAdd("internalLink", "true");
        } else {
            // A null default means that without 'link' no url or internalLink is set.
            AbstractPage link = pageFromValue("link", null);

            if(link != null) {
                velocityContextAdd("url", Zen.getContextPath() + GeneralUtil.htmlEncode(link.getUrlPath()));
                GenericLinkParser linkParser = linkParser("link");

                // Unlike the button macro, there is no fallback to the destination title here.
                if(!hasStringValue("title")) velocityContextAdd("title", linkParser.getLinkBody());
                velocityContextAdd("internalLink", "true");
            }
        }

        velocityContextAdd("anchor", anchorFromValue("link"));
        velocityContextAdd("page", attachmentPage);

        // Height and width are passed to pixelSize without a fallback value.
        velocityContextAdd("height", pixelSize("height"));
        velocityContextAdd("width", pixelSize("width"));

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
