/*
 * Builds and caches, in static fields, the macro metadata known to the macro browser and a
 * grouping of it into editor categories. Category names and each category's macro names are fixed
 * lists. getMacrosByCategory joins them with the name-to-metadata map, so all three are built on
 * its first use. Each lazy getter is synchronized on the class, and resetCaches clears all four
 * caches so the next call rebuilds them from the current macro browser state.
 */
package com.alvolor.macros.editor;

import com.atlassian.confluence.macro.browser.beans.MacroMetadata;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacroEditorProperties {
    /**
     * Null until first requested, and null again after resetCaches.
     */
    protected static List<String> categories;
    protected static Map<String, List> macroNamesByCategory;
    protected static Map<String, List> macrosByCategory;
    protected static Map<String, MacroMetadata> allMacrosByName;

    public static synchronized Map<String, MacroMetadata> getAllMacrosByName() {
        // Later metadata with the same macro name replaces an earlier entry.
        if (allMacrosByName == null) {
            allMacrosByName = new HashMap<String, MacroMetadata>();
            for (MacroMetadata macro : Zen.getMacroBrowserManager().getMacroMetadata()) {
                allMacrosByName.put(macro.getMacroName(), macro);
            }
        }
        return allMacrosByName;
    }

    /**
     * Builds a fresh list on every call and caches nothing, unlike the other getters.
     */
    public static List<MacroMetadata> getAllSupportedMacros() {
        List<MacroMetadata> macros = new ArrayList<MacroMetadata>();
        for (MacroMetadata macro : Zen.getMacroBrowserManager().getMacroMetadata()) {
            macros.add(macro);
        }
        return macros;
    }

    public static synchronized List<String> getCategories() {
        if (categories == null) {
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove categories.
            categories = Arrays.asList("Formatting", "Special Symbols", "Panels", "Navigation & Content", "Social & Community", "Labels (Tags)", "Fancy Images & Design");
        }
        return categories;
    }

    public static synchronized Map<String, List> getMacroNamesByCategory() {
        if (macroNamesByCategory == null) {
            macroNamesByCategory = new HashMap<String, List>();
            // Attached Documents is not among getCategories, so getMacrosByCategory never includes
            // it. recently-updated is listed under two categories.
            macroNamesByCategory.put("Attached Documents", Arrays.asList("viewdoc", "viewpdf", "viewppt", "viewxls"));
            macroNamesByCategory.put("Panels", Arrays.asList("info", "tip", "note", "warning", "code", "noformat", "pre"));
            macroNamesByCategory.put("Formatting", Arrays.asList("align", "comment", "nolink", "quote", "expand"));
            macroNamesByCategory.put("Special Symbols", Arrays.asList("copyright", "reg-tm", "sm", "tm"));
            macroNamesByCategory.put("Navigation & Content", Arrays.asList("children", "index", "page-tree", "toc", "blog-posts", "content-by-user", "recently-updated", "excerpt", "excerpt-include", "include", "attachments-list", "bookmarks", "link-list", "new-window", "restrict"));
            macroNamesByCategory.put("Social & Community", Arrays.asList("im", "twitter-feed", "network", "userlister", "profile", "status-list", "contributors", "recently-updated", "team-blog-summary", "rss", "rss-feed-link"));
            macroNamesByCategory.put("Labels (Tags)", Arrays.asList("contentbylabel", "listlabels", "popular-labels", "recently-used-labels", "related-labels"));
            macroNamesByCategory.put("Fancy Images & Design", Arrays.asList("active-image", "dynamic-area", "dynamic-image-map", "gallery", "rotate-images", "random-content", "iframe", "widget"));
        }
        return macroNamesByCategory;
    }

    /**
     * Returns null for a category with no entry, such as Attached Documents.
     */
    public static List<MacroMetadata> getMacros(String aCategory) {
        return getMacrosByCategory().get(aCategory);
    }

    public static synchronized Map<String, List> getMacrosByCategory() {
        if (macrosByCategory == null) {
            macrosByCategory = new HashMap<String, List>();
            for (String category : getCategories()) {
                List macros = new ArrayList();
                List<String> names = getMacroNamesByCategory().get(category);
                // Every category from getCategories has an entry in the names map, so names is not
                // null here. A name the macro browser does not know adds a null element.
                for (String name : names) {
                    macros.add(getAllMacrosByName().get(name));
                }
                macrosByCategory.put(category, macros);
            }
        }
        return macrosByCategory;
    }

    public static synchronized void resetCaches() {
        categories = null;
        macroNamesByCategory = null;
        macrosByCategory = null;
        allMacrosByName = null;
    }
}
