/*
 * Turns drafts off on top of ZenDraftHandler: an edit is saved straight to the page, per-page
 * draft lookups give null or an empty list, and every user is shown the page as stored.
 */
package com.alvolor.drafts;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.List;

public class ZenDisableDraftsHandler extends ZenDraftHandler
 {
	protected static ZenDisableDraftsHandler draftHandler;
	
    /**
     * Hides ZenDraftHandler.getHandler; the instance is made on the first call and reused after.
     */
    public static ZenDisableDraftsHandler getHandler()
     {
    	if (draftHandler==null)
    	 draftHandler=new ZenDisableDraftsHandler();
    	
    	return draftHandler;
     }
    
	/**
	 * Throws before any update when the user cannot edit; null is returned because no draft is
	 * created.
	 */
	public Draft createDraft(final AbstractPage page, final String bodyContent, final String comment, final boolean notifyWatchers, int originalVersion) throws Exception
	 {
		if (!Zen.canEdit(page))
		 throw new Exception("You don't have permission to edit.");
		
		Zen.updatePage(page,bodyContent,comment,notifyWatchers);
		return null;
	 }

	public boolean draftForUserIsOutOfDate(final AbstractPage page)
	 {
		return false;
	 }

	public Draft getDraft(final AbstractPage abstractPage)
	 {
		return null;
	 }
	
	public Draft getDraftBypassingCache(final AbstractPage abstractPage)
	 {
		return null;
	 }

	public List<Draft> getDrafts()
	 {
		return new ArrayList<Draft>();
	 }

	public String getDraftUsername(final AbstractPage page)
	 {
		// Reports the current user, not the page's last modifier.
		return Zen.getUsername();
	 }
	
	public ContentEntityObject getVersionForCurrentUser(AbstractPage page)
	 {
		return page;
	 }
 }
