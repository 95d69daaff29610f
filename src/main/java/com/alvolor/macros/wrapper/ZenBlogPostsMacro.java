package com.alvolor.macros.wrapper;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

/**
 * <p>A Zen style wrapper macro for the standard {blog-posts} macro.</p>
 * <p>Adds a "Read More" link to the space's blog posts of the current month. Renders nothing outside of a page.</p>
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenBlogPostsMacro extends ZenWrapperMacro {
    public static final String WRAPPED_MACRO_NAME = "blog-posts";
    public static final String DEFAULT_HEADER = "Blog Posts";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        String rendered = super.execute(parameters, body, conversionContext);
        // Off a page the superclass renders nothing, and there is no space for the link.
        if (shouldIgnore()) return rendered;
        // Appends a link to the space's blog listing for the current year and month, after the
        // wrapped output.
        rendered += "<a href='" + Zen.getContextPath() + "/display/" + getSpace().getKey() + "/" + Zen.getYear() + "/" + Zen.getMonth() + "' class='blog-list-more-link blog-posts-macro'>Read More<span class='meta-nav'>&raquo;</span></a>";
        return rendered;
    }

    @Override
    public String getWrappedMacroName() {
        return WRAPPED_MACRO_NAME;
    }

    public String getDefaultHeader() {
        return DEFAULT_HEADER;
    }

    // Off a page there is no space key to build the link from.
    public boolean shouldIgnore() {
        return !isOnPage();
    }
}
