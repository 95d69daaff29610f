/*
 * Renders an image map template: it checks that a named image is attached to a page, then hands
 * the image, that page, a generated variable name and the macro body to the template. The page is
 * the one named by "attachment-page", or the current page if that parameter is not given. The
 * placeholder token in the body is swapped for the generated name, so the body and the template
 * refer to the same variable. A missing image, an unknown page or an absent attachment ends
 * rendering with a MacroExecutionException.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;

import java.util.Map;

public class DynamicImageMapMacro extends ZenBaseMacro {

    public static final String TEMPLATE_NAME = "zen/templates/dynamic-image-map.vm";

    @Override
    public synchronized String execute(Map params, String body, ConversionContext context) throws MacroExecutionException {
        // super.execute has to run first, because stringValue, pageFromValue and
        // velocityContextAdd below work on the parameters and context that it sets up.
        super.execute(params, body, context);

        String variable = Zen.safeId("dynamicMap");
        velocityContextAdd("dynamicMap", variable);

        // The unnamed first parameter, key "0", holds the image file name.
        String image = stringValue("0");
        if (image == null) {
            throw new MacroExecutionException("No image specified.");
        }
        velocityContextAdd("image", image);

        AbstractPage attachmentPage = pageFromValue("attachment-page", null);
        // A null page while the parameter is given means the lookup failed, and that is an error;
        // the current page is used only when the parameter is absent.
        if (attachmentPage == null && hasStringValue("attachment-page")) {
            throw new MacroExecutionException("Unable to locate the specified attachment page '" + stringValue("attachment-page") + "'.");
        }
        if (attachmentPage == null) {
            attachmentPage = getPage();
        }
        if (!Zen.pageHasAttachment(attachmentPage, image)) {
            throw new MacroExecutionException("Image '" + image + "' is not found attached to the specified page '" + attachmentPage.getTitle() + "'.");
        }
        velocityContextAdd("attachmentPage", attachmentPage);

        // replaceAll swaps every occurrence of the placeholder; the placeholder has no regex
        // special characters, so it matches literally.
        velocityContextAdd("body", body.replaceAll("dynamicMapVariableWillReplaceThis", variable));

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
