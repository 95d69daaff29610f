/*
 * Turns the links found in the body into a filtered list for the link-list template. A link is
 * kept if the user may view its destination, or if it has no destination and the user may create
 * content in the current space. Any link that is not a content-entity link, or whose checks throw,
 * is dropped without notice.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.links.linktypes.AbstractContentEntityLink;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.links.Link;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LinkListMacro extends ZenBaseMacro {

    public static final String TEMPLATE_NAME = "zen/templates/link-list.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        Iterator<Link> it = extractLinks(body).iterator();
        List allowedLinks = new ArrayList();
        while (it.hasNext()) {
            try {
                // For other link types the cast throws ClassCastException, which the empty catch
                // below swallows, so those links are skipped.
                AbstractContentEntityLink link = (AbstractContentEntityLink) it.next();
                if (link == null) {
                    continue;
                }

                // Keep links to viewable content, or to missing content the user may create
                ContentEntityObject ceo = link.getDestinationContent();
                // && binds tighter than ||, so this reads as (no destination and may create) or
                // may view. When the first part fails, canView receives the same destination,
                // which may be null.
                if (ceo == null && Zen.canCreate(getSpace()) || Zen.canView(link.getDestinationContent())) {
                    allowedLinks.add(link);
                }
            } catch (Exception e) {
            }
        }
        velocityContextAdd("link-list", allowedLinks);

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
