/*
 * Collects pages in one space that carry given labels, can keep only the first N of them by
 * creation date, and renders chosen sections of each page into a list for the template. Label
 * names come from the current page when match-labels is set, and otherwise from the labels
 * parameter; they are resolved to label objects before the search. The current page and deleted
 * pages are left out. A failure while rendering any page aborts the whole macro, and the error
 * names that page.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.alvolor.core.Zen;
import com.alvolor.model.CreateDateSortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IncludeMultiPageContentMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/include-multi-page-content.vm";
    public static final String SPACE_KEY = "spacekey";
    public static final String LABELS = "labels";
    public static final String MATCH_LABELS = "match-labels";
    public static final String RENDER_WITHOUT_SECTIONS = "render-without-sections";
    public static final String SECTION_NAMES = "section-names";
    public static final String MAX_PAGES = "max";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);
        // A key that Zen.isSpace rejects stops the macro here, before any label work is done.
        if (!Zen.isSpace(stringValue(SPACE_KEY))) {
            throw new MacroExecutionException("Specified space key '" + stringValue(SPACE_KEY) + "' does not exist.");
        }

        List<String> labelNames;
        if (booleanValue(MATCH_LABELS)) {
            labelNames = Zen.getLabelNames(getPage());
        } else {
            labelNames = listValue(LABELS);
        }
        // Either source can give an empty list, for example match-labels used on a page that has
        // no labels.
        if (labelNames.isEmpty()) {
            throw new MacroExecutionException("No page labels specified.");
        }
        List<Label> labels = Zen.getLabelManager().getLabels(labelNames);
        // This error is kept apart from the one above: here names were given, but the lookup found
        // no label for any of them.
        if (labels.isEmpty()) {
            throw new MacroExecutionException("None of the specified labels exist.");
        }
        Page selected = null;
        List<Page> found = new ArrayList<Page>();
        for (Object page : Zen.searchPagesByLabel(stringValue(SPACE_KEY), labels)) {
            // Search results come back untyped, so anything that is not a Page is skipped.
            if (page instanceof Page) {
                Page included = (Page) page;
                // The current page is compared by reference, so it is left out only when the
                // search returns that same object.
                if (!included.isDeleted() && getPage() != included) {
                    found.add(included);
                }
            }
        }

        // MAX length.
        if (hasStringValue(MAX_PAGES) && !isInteger(stringValue(MAX_PAGES))) {
            throw new MacroExecutionException("Invalid max page length value specified: '" + stringValue(MAX_PAGES) + "'");
        }
        // The limit applies only when max is given and is positive, so 0 or a negative value keeps
        // every page.
        int max = integerValue(MAX_PAGES);
        if (hasStringValue(MAX_PAGES) && max > 0) {
            // Sorting happens only under a limit; otherwise pages stay in search order. For
            // example, max 3 with 5 matches keeps the first three after the
            // CreateDateSortOrder(true) sort.
            Collections.sort(found, new CreateDateSortOrder(true));
            if (found.size() > max) {
                found = found.subList(0, max);
            }
        }

        List<String> renderedPages = new ArrayList<String>();

        try {
            for (Page page : found) {
                // selected records the page being rendered, so the error message names the one
                // that failed.
                selected = page;
                renderedPages.add(Zen.pageSectionContents(page, listValue(SECTION_NAMES), booleanValue(RENDER_WITHOUT_SECTIONS)));
            }
        } catch (Exception ex) {
            throw new MacroExecutionException("Failed to render page section contents: " + selected, ex);
        }
        velocityContextAdd("renderedPages", renderedPages);

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
