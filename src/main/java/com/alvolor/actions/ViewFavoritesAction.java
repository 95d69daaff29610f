/*
 * Shows the favourites reported by Zen, keeping only AbstractPage content and caching the filtered
 * list for the rest of the action's life.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.actions.ViewMyLabelsAction;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.List;

public class ViewFavoritesAction extends ViewMyLabelsAction {

    protected List favorites;

    public String execute() throws Exception {
        return "success";
    }

    /**
     * Built on first call and reused afterwards; other content entity types are skipped.
     */
    public List getPageList() {
        if (favorites == null) {
            favorites = new ArrayList();
            for (ContentEntityObject page : Zen.getFavorites()) {
                if (page instanceof AbstractPage) {
                    favorites.add(page);
                }
            }
        }
        return favorites;
    }
}
