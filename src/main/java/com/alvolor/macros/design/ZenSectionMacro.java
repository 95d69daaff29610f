/*
 * Renders a section through a Velocity template after turning the border, background, title and
 * background-image parameters into context entries. In a Zen space, a section with a column
 * parameter yields an empty string unless the view is mobile or force-render is true. When the
 * plugin is unlicensed, about one call in twenty also places the rendered unlicensed notice under
 * the body entry.
 */
package com.alvolor.macros.design;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Attachment;
import com.alvolor.core.Zen;
import com.alvolor.macros.ZenBaseMacro;
import com.alvolor.theme.ZenTheme;

import java.util.Map;
import java.util.Random;

@SuppressWarnings({"UnusedDeclaration"})
public class ZenSectionMacro extends ZenBaseMacro {
    public static final String FORCE_RENDER_PARAM = "force-render";
    public static final String SECTION_CONTENTS_ONLY_PARAM = "section-contents-only";
    public static final String FROM_MASTER_PARAM = "from-master";
    public static final String TEMPLATE_NAME = "zen/templates/zen-section.vm";
    public static final String UNLICENSED_TEMPLATE_NAME = "zen/templates/zen-not-licensed.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);
        // A mobile view always forces rendering, whatever force-render says.
        boolean forceRender = isMobile() || booleanValue(FORCE_RENDER_PARAM);
        if (Zen.isZen(getSpace()) && hasStringValue("column") && !forceRender) return "";
        // Border and background default to true; turning one off adds a separately named key
        // instead of the true one.
        if (booleanValue("border", true)) {
            velocityContextAdd("border", "true");
        } else {
            velocityContextAdd("no-border", "no-border");
        }
        if (booleanValue("background", true)) {
            velocityContextAdd("background", "true");
        } else {
            velocityContextAdd("no-background", "no-background");
        }
        if (booleanValue("no-page-title")) velocityContextAdd("noPageTitle", "true");
        String backgroundImage = stringValue("background-image");
        if (Zen.isSet(backgroundImage)) {
            // If the value resolves to an attachment of the page, that object is stored; otherwise
            // the raw string goes under the same key.
            Attachment attachment = Zen.parseAttachment(backgroundImage, getPage());
            if (attachment != null) {
                velocityContextAdd("background-image-attachment", attachment);
            } else {
                velocityContextAdd("background-image-attachment", backgroundImage);
            }
        }
        setDefaultColorParameter("background-color", null);
        // Occasionally replace the body with the unlicensed notice when unlicensed.
        if (new Random().nextInt(20) == 1 && !Zen.isLicensed(ZenTheme.getPluginLicenseManager())) {
            velocityContextAdd("body", renderTemplate(UNLICENSED_TEMPLATE_NAME));
        }
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.RICH_TEXT;
    }
}
