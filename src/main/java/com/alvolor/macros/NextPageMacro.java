/*
 * Links to the page that follows the current one, using the page-link template, and returns an
 * empty string when the content is not a page. The "class" value joins "next-page" with any class
 * parameter that was given.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.alvolor.core.Zen;

import java.util.Map;

public class NextPageMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/page-link.vm";

    public NextPageMacro() {
    }

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext ctx) throws MacroExecutionException {
        super.execute(parameters, body, ctx);
        // This check has to come before the cast to Page below.
        if (!isPage()) return "";
        velocityContextAdd("page", Zen.getNextPage((Page)getPage()));
        velocityContextAdd("class", Zen.join("next-page", stringValue("class")));
        return renderTemplate(TEMPLATE_NAME);
    }
}
