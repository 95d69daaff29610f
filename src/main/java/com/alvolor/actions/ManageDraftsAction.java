/*
 * Space admin screen that lists every draft in the space sorted by title and discards the drafts
 * whose ids the form submits.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.confluence.util.ContentEntityObjectTitleComparator;
import com.alvolor.core.Zen;
import com.alvolor.drafts.ZenDraftHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageDraftsAction extends AbstractSpaceAdminAction {
    protected List<String> draftIds = new ArrayList<String>();
    
    public String discardDrafts() throws Exception {
	    // Each id is discarded only when the current user can edit the draft's page. Other drafts
	    // are skipped without an error, and the action returns SUCCESS either way.
	    for (String draftIdAsString : getDraftIds()) {
	    	ZenDraftHandler draftHandler = ZenDraftHandler.getHandler();
	    	Draft draft = draftHandler.getDraftByDraftId(draftIdAsString);
	    	if (Zen.canEdit(Zen.getPageForDraft(draft)))
	    		draftHandler.discardDraftByDraftId(draftIdAsString);
	    }
	    return SUCCESS;
    }
    
    public List<Draft> getDrafts() {
    	List<Draft> drafts = Zen.getAllDraftsForSpace(getSpaceKey());
    	// Sorts the returned list in place, so Zen must return a mutable list.
    	Collections.sort(drafts, ContentEntityObjectTitleComparator.getInstance());
    	return drafts;
    }
    
    public List<String> getDraftIds() {
        return draftIds;
    }
 
    public void setDraftIds(List<String> draftIds) {
        this.draftIds = draftIds;
    }
}
