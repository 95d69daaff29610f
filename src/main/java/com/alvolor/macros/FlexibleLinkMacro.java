/*
 * Builds a link or button by resolving one target URL and rendering it into a template. Targets
 * are tried in a fixed order, and the first one that yields a URL wins: a page named by "link",
 * then an external or relative "url", then a space's blog from "blog", and finally the current
 * page. An optional image name is split into a base name and an extension for the template. URLs
 * containing "://" also get an external-link marker.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenFile;
import com.alvolor.util.ZenString;

import java.util.Map;

public class FlexibleLinkMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/flexible-link.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(parameters, body, context);

        String buttonName = stringValue("image-name");
        // For example, "go.gif" gives buttonName "go" and ext "gif"; when the extension is not
        // set, "png" is used.
        if (Zen.isSet(buttonName)) {
            String ext = ZenFile.fileExtension(buttonName);
            velocityContextAdd("buttonName", ZenFile.nameWithoutExtension(buttonName));
            velocityContextAdd("ext", Zen.isSet(ext) ? ext : "png");
        }

        String url = null;
        String pageLinkParameter = stringValue("link");
        String externalLinkParameter = stringValue("url");
        String blogLinkParameter = stringValue("blog");
        AbstractPage linkToPage;

        linkToPage = pageFromValue("link", null);
        if (linkToPage != null) {
            url = Zen.getPageURL(linkToPage, true);
        }
        // A "link" value that resolves to no page is an error; it does not fall through to the
        // later targets.
        if (hasStringValue("link") && url == null) {
            throw new MacroExecutionException("The button links to a page that is not available '" + pageLinkParameter + "'");
        }

        if (Zen.isSet(externalLinkParameter) && url == null) {
            // Values with a scheme, mailto links and in-page anchors are used as they are. For
            // example, "docs/x" becomes "/docs/x" and then gets the context path put in front.
            if (externalLinkParameter.contains("://") || externalLinkParameter.startsWith("mailto:") || externalLinkParameter.startsWith("#")) {
                url = externalLinkParameter;
            } else {
                // Relative link: make it absolute within the context path
                url = ZenString.ensureStartsWith(ZenString.ensureStartsWith(externalLinkParameter, "/"), Zen.getContextPath());
            }
        }

        if (Zen.isSet(blogLinkParameter) && url == null) {
            url = Zen.getBlogURLForSpace(blogLinkParameter);
        }

        // When no target parameter produced a URL, the link points at the current page.
        if (url == null) {
            url = Zen.getPageURL(getPage(), true);
        }
        velocityContextAdd("url", url);

        // Only URLs with a scheme get the marker; mailto, anchor and context-relative links do
        // not.
        if (url.contains("://")) {
            velocityContextAdd("externalLink", "external-link");
        }

        velocityContextAdd("uniqueId", Zen.safeId("zen-button-"));

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
