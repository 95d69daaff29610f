/*
 * Exposes the user history list from Zen, fetched on first access and returned unchanged by later
 * calls.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.core.Zen;

import java.util.List;

public class ViewUserHistoryAction extends ConfluenceActionSupport {

    protected List pageList;

    public List getPageList() {
        if (pageList == null) {
            pageList = Zen.getUserHistory();
        }
        return pageList;
    }

}
