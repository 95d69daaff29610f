/*
 * Renders the Zen master page template through the NoBodyMacro base, but only after the base has
 * run and the current page passes ZenMaster.isZenMaster. On any other page it raises a
 * MacroExecutionException, so no markup is returned there.
 */
package com.alvolor.macros.design;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.macros.NoBodyMacro;
import com.alvolor.model.ZenMaster;

import java.util.Map;

public class ZenMasterPageMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/zen-master-page.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);
        // The check runs after super.execute, so it sees the page set up for this call.
        if (!ZenMaster.isZenMaster(getPage())) {
            throw new MacroExecutionException("Only valid on a Zen design master page.");
        }
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.COMPATIBILITY_MODE;
    }
}
