/*
 * Lists the pages that drafts belong to, putting pages in the requested space ahead of those in
 * other spaces, and works out which page id the view links back to. The spaceKey and pageId fields
 * are request parameters filled through the setters, and getPageList and getViewPageId both read
 * them, so they must be set before either is called.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.user.actions.ViewMyDraftsAction;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the drafts of this space first, followed by the drafts of other spaces.
 */
public class ViewDraftsAction extends ViewMyDraftsAction {

    protected String spaceKey;
    protected String pageId;

    public String draftCount() {
        return "success";
    }

    /**
     * Makes two passes over the same draft list: the first keeps pages whose space key equals the
     * requested one and the second keeps the rest, each group in the drafts' order. Drafts for
     * which Zen finds no page are dropped in both passes.
     */
    public List getPageList() {
        List pages = new ArrayList();
        List<Draft> drafts = Zen.getDraftsForAllSpaces(getSpaceKey());
        for (Draft draft : drafts) {
            AbstractPage page = Zen.getPageForDraft(draft);
            if (page != null && Zen.getSpaceKey(page).equals(getSpaceKey())) {
                pages.add(page);
            }
        }
        for (Draft draft : drafts) {
            AbstractPage page = Zen.getPageForDraft(draft);
            if (page != null && !Zen.getSpaceKey(page).equals(getSpaceKey())) {
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * Comes from Zen directly rather than from the size of getPageList, which leaves out drafts
     * without a page.
     */
    public int getResult() {
        return Zen.getDraftCount();
    }

    /**
     * An explicit non-empty page id wins; otherwise a Zen space falls back to its home page id,
     * and any other space gives null.
     */
    public String getViewPageId() {
        if (TextUtils.stringSet(getPageId())) {
            return getPageId();
        } else if (Zen.isZen(getSpaceKey())) {
            return Zen.getSpace(getSpaceKey()).getHomePage().getIdAsString();
        } else {
            return null;
        }
    }

    // ---------------------------------------------------------------- Default

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
