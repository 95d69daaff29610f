/*
 * Renders a link to the page with a given title, choosing the space by a team category label. It
 * tries the current space when asked and it qualifies, then the preferred space key, then each
 * labelled space, keeping the first page the user can view. If none is found, the template renders
 * without a target page.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSpecificLinkMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/user-specific-link.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // zen:space-category=The name of the category to link to
        // zen:...space-label=Alternative name of category
        // zen:page-title=The title of the page within the category space
        // zen:preferred-space-key=The key of the preferred space if the user has
        // multiple categories
        // zen:link-text=The text to use in the link (optional)
        // zen:stay-in-space=If present will go to the current space if the category matches (optional)

        if (!(hasStringValue("space-label") || hasStringValue("space-category")))
            throw new MacroExecutionException("Missing parameter: Space Category");
        // Either category parameter satisfies the first check, but the page title has no
        // alternative.
        if (!hasStringValue("page-title"))
            throw new MacroExecutionException("Missing parameter: Page Title");

        velocityContextAdd("link-text", stringValue("link-text", stringValue("page-title")));

        String targetPageTitle = stringValue("page-title");
        String preferredSpaceKey = stringValue("preferred-space-key");
        // space-category wins over space-label when both are given. A set value gets a "team:"
        // prefix, so category "sales" looks up the label "team:sales".
        String labelString = hasStringValue("space-category") ? stringValue("space-category") : stringValue("space-label");
        if (Zen.isSet(labelString))
            labelString = "team:" + labelString;
        Label label = Zen.findLabel(labelString);
        List<Space> labelledSpaces =
                (label == null ? new ArrayList<Space>() : Zen.getLabelManager().getSpacesWithLabel(label));
        Page targetPage = null;
        // The current space counts only when stay-in-space is true and the space either has the
        // preferred key (compared ignoring case) or carries the label.
        if (booleanValue("stay-in-space")
                && (getSpace().getKey().equalsIgnoreCase(preferredSpaceKey) || labelledSpaces.contains(getSpace()))) {
            targetPage = Zen.getPage(getSpace().getKey(), targetPageTitle);
            if (!Zen.canView(targetPage))
                targetPage = null;
        }
        // Retry with preferred space
        if (targetPage == null)
            targetPage = Zen.getPage(preferredSpaceKey, targetPageTitle);
        if (!Zen.canView(targetPage))
            targetPage = null;
        // Retry with others
        if (targetPage == null) {
            try {
                // Spaces are tried in the order the label manager returns them. The first viewable
                // page stops the loop, and a page that cannot be viewed is reset to null before
                // the next try.
                for (Space space : labelledSpaces) {
                    targetPage = Zen.getPage(space.getKey(), targetPageTitle);
                    if (Zen.canView(targetPage))
                        break;
                    else
                        targetPage = null;
                }
            } catch (Exception ex) {
                // Any exception while walking the spaces is logged, and the macro returns the
                // plain text "No match" instead of the template.
                Zen.logError("Couldn't read spaces with label: " + stringValue("space-label"), ex);
                return "No match";
            }
        }
        // targetPage is added only when found, so the template must handle its absence.
        if (targetPage != null)
            velocityContextAdd("targetPage", targetPage);

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.INLINE;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
