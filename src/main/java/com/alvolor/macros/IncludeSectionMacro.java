/*
 * Validates a source page and renders the include-section template, which fetches the section text
 * back through getIncludedContent. execute stores the page it finds in the includePage field. The
 * template's call therefore depends on execute having set that field earlier in the same
 * invocation. Because the template renders inside the synchronized execute, the field cannot be
 * replaced by another call on the same instance partway through a render.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.core.Zen;

import java.util.List;
import java.util.Map;

public class IncludeSectionMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/include-section.vm";

    protected AbstractPage includePage;

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(parameters, body, context);

        if (!hasStringValue("page")) {
            throw new MacroExecutionException("Missing parameter: Page");
        }
        setIncludePage(pageFromValue("page", null));
        if (getIncludePage() == null) {
            throw new MacroExecutionException("Couldn't find page: " + stringValue("page"));
        }
        // The current page is rejected as a source; the comparison is by reference.
        if (getIncludePage() == getPage()) {
            throw new MacroExecutionException("Including content from the current page is not allowed.");
        }

        return renderTemplate(TEMPLATE_NAME);
    }

    /**
     * Called from the template during rendering. It reads section-name as a comma-separated list,
     * and any exception passes on to the template engine.
     */
    public List<String> getIncludedContent() throws Exception {
        return Zen.pageSectionContentsList(getIncludePage(), commaSeparatedListValue("section-name"));
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.INLINE;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

    public AbstractPage getIncludePage() {
        return includePage;
    }

    public void setIncludePage(AbstractPage includePage) {
        this.includePage = includePage;
    }
}
