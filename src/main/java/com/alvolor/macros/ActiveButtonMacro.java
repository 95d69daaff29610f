/*
 * Renders an inline button by filling a Velocity context from the macro parameters and rendering
 * the active-button template. The button links either to a space's blog, when 'blog' is given, or
 * to a page named by 'link'. Its title comes from 'title' and otherwise from the link. Height and
 * top padding are read as numbers and combined into the inner height passed to the template.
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

public class ActiveButtonMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/active-button.vm";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        super.execute(parameters, body, conversionContext);

        // Page whose attachments the template uses; the current page is the default when 'page' is
        // absent.
        AbstractPage attachmentPage = pageFromValue("page", getPage());

        // Null here means no explicit title, which lets the branches below supply one.
        String titleText = hasStringValue("title") ? stringValueUnescaped("title") : null;

        if(hasStringValue("blog")) {
            // this button points to a blog
            velocityContextAdd("url", Zen.getContextPath() + "/display/blog-" + GeneralUtil.htmlEncode(stringValue("blog")));
            // 'Blog' is only a default; an explicit title wins.
            titleText = titleText == null ? "Blog" : titleText;
            velocityContextAdd("internalLink", "true");
        } else {
            // When neither 'blog' nor a resolvable 'link' is given, no url or internalLink enters
            // the context.
            AbstractPage link = pageFromValue("link");

            if(link != null) {
                velocityContextAdd("url", Zen.getContextPath() + GeneralUtil.htmlEncode(link.getUrlPath()));
                GenericLinkParser linkParser = linkParser("link");

                // Title order: the explicit 'title', then the link's body text, then the
                // destination's title.
                titleText = titleText == null ? linkParser.getLinkBody() : titleText;
                titleText = titleText == null ? linkParser.getDestinationTitle() : titleText;
                velocityContextAdd("internalLink", "true");
            }
        }

        velocityContextAdd("title", titleText);
        velocityContextAdd("text", stringValue("text"));
        velocityContextAdd("anchor", anchorFromValue("link"));
        velocityContextAdd("page", attachmentPage);

        // Defaults are 8 for padding and 32 for height. Example: height 40 with padding 10 gives
        // "40px" and an inner height of "30px".
        int paddingTop = hasStringValue("padding") ? Zen.parseInteger(stringValue("padding")) : 8;
        int height = hasStringValue("height") ? Zen.parseInteger(stringValue("height")) : 32;
        int innerHeight = height - paddingTop;

        velocityContextAdd("height", String.valueOf(height) + "px");
        velocityContextAdd("innerHeight", String.valueOf(innerHeight) + "px");


        // The value 4 is the fallback passed to pixelSize when 'right-cap-width' is not given.
        velocityContextAdd("right-cap-width", pixelSize("right-cap-width", 4l));

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
