/*
 * Creates a draft of the current page whose body comes from the page named by historicalPageId. It
 * returns SUCCESS; the draft is built from the fields below.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.alvolor.core.Zen;

/**
 * Creates a draft based on an old page version, ignoring the current one.
 */
public class CreateDraftFromHistoryAction extends AbstractEditPageAction
{
    protected long historicalPageId;
    
    public String execute() throws Exception
    {
        // The draft gets no version comment and no watcher notification, and its base version is
        // the page's current version.
        Zen.createDraft(
            getPage(), Zen.getBodyAsString(getHistoricalPageToCopy()),
            null, false, getPage().getVersion());
        return SUCCESS;
    }

    public AbstractPage getHistoricalPageToCopy()
    {
        AbstractPage historicalPage = Zen.getPageOrBlogPost(getHistoricalPageId());
        // A page the current user may not view gives null, the same as an unknown id.
        if (historicalPage != null && !permissionManager.hasPermission(
            AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, historicalPage))
            return null;
        return historicalPage;
    }

    public long getHistoricalPageId()
    {
        return historicalPageId;
    }

    public void setHistoricalPageId(long historicalPageId)
    {
        this.historicalPageId = historicalPageId;
    }
}
