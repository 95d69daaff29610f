/*
 * Creates, reads, discards and publishes drafts of pages and blog posts, and carries a draft along
 * when a page's title or creation date is saved. Each page's draft belongs to its draft username:
 * the current user or, with draft sharing on for the space, the space's shared draft user. Page
 * metadata caches which users have a draft of the page, stamped with the time it was built, and
 * hasCachedDraft rebuilds it when stale. Changes made through createDraft, discardDraft and the
 * preserving saves call draftUpdated, which blanks that metadata and resets the section cache.
 * Publishing first three-way merges the draft against the page version it was based on and the
 * current page, and refuses on a conflict.
 */
package com.alvolor.drafts;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.diffs.MergeResult;
import com.atlassian.user.User;
import com.alvolor.core.Zen;
import com.alvolor.exceptions.PublishConflictException;
import com.alvolor.model.ZenSectionCache;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ZenDraftHandler implements DraftHandler {
	
	// page metadata key of the draft cache: a timestamp followed by the
	// list of user names that have a draft for the page
	protected static final String PAGE_DRAFT_CACHE_KEY = "zen.draft.list.cache";
	/**
	 * Separates user names in the cached text, which looks like "1234____alice::::bob": the
	 * timestamp before PAGE_DRAFT_TIMESTAMP_DELIM, then the names.
	 */
	protected static final String PAGE_DRAFT_CACHE_DELIM = "::::";
	protected static final String PAGE_DRAFT_TIMESTAMP_DELIM = "____";
	
	/**
	 * Made on first use by getHandler; the constructor is protected, so outside code reaches the
	 * handler through getHandler.
	 */
	protected static ZenDraftHandler draftHandler;
	/**
	 * Set when the handler is constructed; hasCachedDraft treats any page cache stamped before
	 * this moment as stale and rebuilds it.
	 */
	protected static long globalTimestamp = 0L;
	
	protected ZenDraftHandler(){
		globalTimestamp = new Date().getTime();
	}

	public static ZenDraftHandler getHandler(){
		if ( draftHandler == null ) draftHandler = new ZenDraftHandler();
		return draftHandler;
	}

	/**
	 * Gives true when there is no draft, the draft is based on the current version, or that base
	 * version can't be found. Otherwise, for a draft based on version 3 of a page now at version
	 * 5, it merges version 3's body, version 5's body and the draft's body, and gives whether the
	 * merge had no conflicts.
	 */
	public boolean canMergeDraft(AbstractPage page){
		page = Zen.getCurrent(page);
		Draft draft = getDraftBypassingCache(page);
		if ( draft == null || draft.getPageVersion() == page.getVersion() ) return true;

		ContentEntityObject draftBase = Zen.getPageManager().getOtherVersion(page, draft.getPageVersion());
		if ( draftBase == null ) return true;
			
		MergeResult mergeResult = Zen.getMergerManager().getMerger().mergeContent(Zen.getBodyAsString(draftBase), Zen.getBodyAsString(page), Zen.getBodyAsString(draft));
		return !mergeResult.hasConflicts();
	}

	public Draft createDraft(AbstractPage page) throws Exception {
	    // Starts the draft from the page's own body, with no version comment and no watcher
	    // notification.
	    return createDraft(page, Zen.getBodyAsString(page), null, false);
	}
	
	/**
	 * A draft that exists keeps the version it was begun from, so that publishing it still finds
	 * the changes made to the page since; a new draft begins from the page's version.
	 */
	public Draft createDraft(AbstractPage page, String content, String versionComment, boolean notifyWatchers) throws Exception{
	    Draft draft = getDraftBypassingCache(page);
	    return createDraft(page, content, versionComment, notifyWatchers, draft != null ? draft.getPageVersion() : page.getVersion());
	}
	
	/**
	 * Keeps the content as the draft of the draft user (made when there is none yet), based on the
	 * page version originalVersionNo; the page itself is left as it is.
	 */
	public Draft createDraft(AbstractPage page, String content, String versionComment, boolean notifyWatchers, int originalVersionNo) throws Exception{
	    // Checked before any lookup, so a user without edit rights gets this exception and no
	    // draft is touched.
	    if ( !Zen.canEdit(page) ) throw new Exception("You don't have permission to edit.");
	    Draft draft = getDraftBypassingCache(page);
	    if ( draft == null ){
	        draft = new Draft();
	        draft.setPageId(page.getIdAsString());
	        draft.setDraftType(page.getType());
	        draft.setDraftSpaceKey(Zen.getSpaceKey(page));
	        draft.setTitle(page.getTitle());
	        // The creator is the draft user, which with sharing on is the shared user rather than
	        // whoever is editing.
	        draft.setCreator(Zen.getUser(getDraftUsername(page)));
	    }
	    draft.setBodyAsString(content);
	    // Set on an existing draft too, so the base version is always the one passed in.
	    draft.setPageVersion(originalVersionNo);
	    getDraftManager().saveDraft(draft);
	    // Blanks the page's cache so the next hasCachedDraft sees the new draft.
	    draftUpdated(page);
	    return draft;
	}
	
	public void discardCreatePageDraft(String type, String spaceKey){
	    // Drafts of not-yet-created pages are found under Draft.NEW and the current user's name;
	    // draftUpdated(null) then only resets the section cache, as there is no page metadata to
	    // blank.
	    removeDraft(getDraftManager().findDraft(Draft.NEW, Zen.getUsername(), type, spaceKey));
	    draftUpdated(null);
	}

	public void discardDraft(AbstractPage page){
		removeDraft(getDraftBypassingCache(page));
		draftUpdated(page);
	}
	
	public void discardDraft(long pageId){
		discardDraft(Zen.getPageOrBlogPost(pageId));		
	}
	
	public void discardDraftByDraftId(long draftId){
		Draft draft = getDraftByDraftId(draftId);
		removeDraft(draft);
		draftUpdated(Zen.getPageForDraft(draft));
	}

	public void discardDraftByDraftId(String draftId){
		discardDraftByDraftId(Long.parseLong(draftId));
	}
	
	public boolean draftForUserIsOutOfDate(AbstractPage page){
		page = Zen.getCurrent(page);
		Draft draft = getDraftBypassingCache(page);
		// True only when a draft exists and its base version differs from the current page
		// version.
		return ( draft != null && draft.getPageVersion() != page.getVersion() );
	}

	protected void draftUpdated(AbstractPage page){
		resetDraftCache(page);
		ZenSectionCache.resetCache();
	}

	public Draft getCachedDraft(String username, AbstractPage page){
		// The metadata cache is consulted first, so a stale-free cache that lacks the user yields
		// null without asking the draft manager.
		if ( !hasCachedDraft(username, page) ) return null;
		return getDraftManager().findDraft(page.getId(), username, page.getType(), Zen.getSpaceKey(page));
	}
	
	public Draft getCreatePageDraft(String type, String spaceKey){
	    return getDraftManager().getOrCreate(Zen.getUsername(), type, spaceKey);
	}
	
	public Draft getDraft(AbstractPage page){
		// No page or no edit permission gives null; in performance-optimized mode the lookup goes
		// through the metadata cache, otherwise straight to the draft manager.
		if ( page == null || !Zen.canEdit(page) ) return null;
		Calendar start = Zen.startTimestamp("Finding draft for " + page);
		Draft draft;
		if ( Zen.isPerformanceOptimized() ){
			draft = getCachedDraft(getDraftUsername(page), page);
		} else {
			draft = getDraftBypassingCache(page);
		}
		Zen.stopTimestamp("Finding draft for " + page, start);
		return draft;
	}
	
	public Draft getDraft(long pageId){
		return getDraft(Zen.getPageOrBlogPost(pageId));
	}

	public Draft getDraftByDraftId(String draftId){
		return getDraftByDraftId(Long.parseLong(draftId));
	}
	
	public Draft getDraftByDraftId(long draftId){
		return Zen.getDraftManager().getDraft(draftId);
	}
	
	public Draft getDraftBypassingCache(AbstractPage page){
		if ( page != null && Zen.canEdit(page) )
			return getDraftManager().findDraft(page.getId(), getDraftUsername(page), page.getType(), Zen.getSpaceKey(page));
		else return null;
	}
	
	public Draft getDraftBypassingCache(long pageId){
		// Resolves the id and hands over to getDraft(page), which uses the cache in
		// performance-optimized mode.
		return getDraft(Zen.getPageOrBlogPost(pageId));
	}

	public int getDraftCount(){
		int count = 0;
		// Drafts in spaces whose theme settings disable drafts are left out of the count.
		for ( Draft draft : getDrafts() )
			if ( !ZenThemeSettings.isDraftsDisabled(draft.getDraftSpaceKey()) )
				count ++;
		return count;
	}
	
	protected DraftManager getDraftManager() {
		return Zen.getDraftManager();
	}

	public List<Draft> getDrafts(){
		List<Draft> drafts = new ArrayList<Draft>();
		
		for ( Draft draft : getDraftsForAllUsers() ){
			// Null entries, and drafts whose creator has no name (which cannot be matched to the
			// viewing user), are skipped.
			if ( draft == null || !Zen.isSet(draft.getCreator().getName()) ){
				continue;
			}
			
			AbstractPage page = Zen.getPageForDraft(draft);
				
			// A ClassCastException thrown by any of these checks also skips the draft.
			try{	
				if ( page == null || !Zen.isSet(page.getTitle()) || !Zen.isSet(page.getType()) || !Zen.isZen(page) || Zen.isDeleted(page) )
					continue;
			}catch (ClassCastException e){
				continue;
			}

			// Only drafts whose creator name equals the page's draft username, on pages the user
			// can edit, are kept; with sharing on, that is the shared user's drafts.
			String viewUsername = Zen.getDraftUsername(page);
			if ( draft.getCreator().getName().equals(viewUsername) && Zen.canEdit(page) )
				drafts.add(draft);
		}
		
		return drafts;
	}
	
	public List<Draft> getDrafts(AbstractPage page){
		List<Draft> drafts = new ArrayList<Draft>();
		
		if ( page == null )
			return drafts;
		
		for ( Draft draft : getDraftsForAllUsers() ){
			if ( draft == null ){
				Zen.logError("Null entry in the list from 'Zen.getDraftDao().findAll()'");
				continue;
			}
			// Drafts with no page id can't be matched to a page, so they are logged and skipped.
			if ( draft.getPageId() == null ){
				String draftName = draft.getDisplayTitle() == null ? "" : draft.getDisplayTitle();
				Zen.logError("A draft " + draftName + " returned by 'Zen.getDraftDao().findAll()' contains a null page id. Potentially an orphaned draft.");
				continue;
			}
			// Ids are compared as strings, since the draft stores its page id as a string.
			if ( draft.getPageId().equals(page.getIdAsString()) )
				drafts.add(draft);
		}
		
		return drafts;
	}
	
	public List<Draft> getDraftsByOtherUsers(AbstractPage page){
		Calendar start = Zen.startTimestamp("searching for drafts by others");
		List<Draft> drafts = new ArrayList<Draft>();
		
		if ( page == null )
			return drafts;
		
		for ( Draft draft : getDraftsForAllUsers() ){
			// Like getDrafts(page), null entries and drafts without a page id are skipped.
			if ( draft != null && page.getIdAsString().equals(draft.getPageId()) && !draft.getCreator().getName().equals(getDraftUsername(page)) ){
				drafts.add(draft);
			}
		}
		
		Zen.stopTimestamp("searching for drafts by others", start);
		return drafts;
	}
	
	public List<Draft> getDraftsByOtherUsers(long pageId){
		return getDraftsByOtherUsers(Zen.getPageOrBlogPost(pageId));		
	}
	
	protected List<Draft> getDraftsForAllUsers(){
		return Zen.getDraftDao().findAll();
	}
	
	/**
	 * Every user's drafts of the space's pages and blog posts.
	 */
	public List<Draft> getAllDraftsForSpace(String spaceKey){
		List<Draft> drafts = new ArrayList<Draft>();
		for ( Draft draft : getDraftsForAllUsers() ){
			AbstractPage page = Zen.getPageForDraft(draft);
			// Drafts whose page can't be resolved are left out.
			if ( page != null && page.getSpaceKey().equals(spaceKey) )
				drafts.add(draft);
		}
		return drafts;
	}
	
	protected long getCachedDraftTimestamp(String cachedDrafts){
		long timestamp = 0L;
		
		// A null, unparsable or empty entry all give 0, which hasCachedDraft reads as no cache;
		// the blank text written by resetDraftCache fails to parse and so also gives 0.
		if ( cachedDrafts == null )
			return timestamp;
		
		try{
			List<String> timestampAndUsernames = ZenString.split(cachedDrafts, PAGE_DRAFT_TIMESTAMP_DELIM);
			if ( timestampAndUsernames.size() < 1 ) return timestamp;
			timestamp = Long.parseLong(timestampAndUsernames.get(0));
		} catch ( Exception e ){}
		
		return timestamp;
	}
	
	protected List<String> getCachedDraftUsernames(String cachedDrafts){
		List<String> usernames = new ArrayList<String>();
		
		if ( cachedDrafts == null )
			return usernames;
		
		try{
			List<String> timestampAndUsernames = ZenString.split(cachedDrafts, PAGE_DRAFT_TIMESTAMP_DELIM);
			// Anything other than exactly a timestamp part and a names part gives an empty list.
			if ( timestampAndUsernames.size() != 2 ) return usernames;
			usernames = ZenString.split(timestampAndUsernames.get(1), PAGE_DRAFT_CACHE_DELIM);
		} catch ( Exception e ){}
		
		return usernames;
	}
	
	public String getDraftUsername(AbstractPage page){
		// With sharing on, every editor of the space shares one draft user; otherwise each user
		// has their own drafts.
		return ZenThemeSettings.isDraftSharingEnabled(Zen.getSpace(page)) ? getSharedDraftUsername(Zen.getSpace(page)) : Zen.getUsername();
	}
	
	public User getSharedDraftUser(Space space){
		return Zen.getUser(getSharedDraftUsername(space));
	}
	
	public String getSharedDraftUsername(Space space){
		return ZenThemeSettings.getDraftSharingUsername(space);
	}

	public ContentEntityObject getPublishedVersion(AbstractPage page) {
	    return Zen.getCurrent(page);
	}
	
	public ContentEntityObject getVersionForCurrentUser(AbstractPage page){
		Draft draft = getDraft(page);
		// Lets a viewer see their own draft in place of the published page.
		return ( draft != null ) ? draft : page;
	}
	
	public boolean hasCachedDraft(String username, AbstractPage page){
		String cachedDrafts = Zen.getMetaDataText(page, PAGE_DRAFT_CACHE_KEY);
		long cacheTimestamp = getCachedDraftTimestamp(cachedDrafts);
		
		// rebuild the cache when it is missing or older than this handler
		if ( cacheTimestamp == 0L || globalTimestamp > cacheTimestamp ){
			Calendar start = Zen.startTimestamp("Creating draft cache for " + page);
			List<String> usernames = new ArrayList<String>();	
			// Names come from every user's drafts of this page, so one rebuild serves later checks
			// for any user.
			for ( Draft draft : getDrafts(page) )
				usernames.add(draft.getCreator().getName());
			cachedDrafts = new ZenList(usernames).join(PAGE_DRAFT_CACHE_DELIM);
			// The new stamp is the current time, which is not before globalTimestamp, so later
			// calls reuse this text until draftUpdated blanks it.
			cachedDrafts = new Date().getTime() + PAGE_DRAFT_TIMESTAMP_DELIM + cachedDrafts;
			Zen.setMetaDataText(page, PAGE_DRAFT_CACHE_KEY, cachedDrafts);
			Zen.stopTimestamp("Creating draft cache for " + page, start);
		}
		
		return ( Zen.isSet(cachedDrafts) && getCachedDraftUsernames(cachedDrafts).contains(username) );
	}
	
	public boolean hasDraft(AbstractPage page){
		// Permission is checked before the cache, so users who can't edit never cause a rebuild.
		if ( !Zen.canEdit(page) ) return false;
		
		if ( Zen.isPerformanceOptimized() )
			return hasCachedDraft(getDraftUsername(page), page);
			
		return getDraft(page) != null;
	}	
	
	public void publish(AbstractPage page, String versionComment, boolean notifyWatchers) throws Exception{
		Draft draft = getDraftBypassingCache(page);
		if ( draft != null ){
		    if ( !canMergeDraft(page) ){
		        // The message names the last modifier by full name when that user can be found,
		        // else by the stored name, together with the friendly date of the last change.
		        throw new PublishConflictException(Zen.getText("zen.publish.conflict.error", new String[]{Zen.getUser(page.getLastModifierName()) == null ? page.getLastModifierName() : Zen.getUser(page.getLastModifierName()).getFullName(), Zen.formatFriendlyDate(page.getLastModificationDate())}));
		    }
		    Zen.updatePage(page, Zen.getBodyAsString(draft), versionComment, notifyWatchers);
		    // With sharing on, the draft is kept after publishing, so the shared user's draft
		    // remains for other editors.
		    if ( !ZenThemeSettings.isDraftSharingEnabled(page) )
               removeDraft(draft);
		} else {
		    // Without a draft, the page is left unchanged and only the failure is logged.
		    Zen.logError("Failed to find draft during attempted publish of page: " + page);
		}
	}
    
    public void publish(String pageId, String versionComment, boolean notifyWatchers) throws Exception {
        publish(Zen.getPageOrBlogPost(pageId), versionComment, notifyWatchers);
    }
	
	protected void removeDraft(Draft draft){
		// Accepts null so callers can pass a lookup result directly.
		if ( draft == null ) return;
		getDraftManager().removeDraft(draft);
	}
    
    public void resetDraftCache(AbstractPage page){
		if ( page != null )
			Zen.setMetaDataText(page, PAGE_DRAFT_CACHE_KEY, "");
	}
	
	public void saveCreationDatePreservingDraft(AbstractPage page, Date creationDate) {
	    Date originalCreationDate = page.getCreationDate();
	    int originalVersion = page.getVersion();
	    // Nothing is saved when the date is unchanged.
	    if (!originalCreationDate.equals(creationDate)) {
    
            SaveContext saveContext = new DefaultSaveContext(false, false, false);
            saveContext.setSuppressNotifications(false);
            // The clone taken before the change is handed to saveContentEntity as the prior state
            // of the page.
            AbstractPage originalPage = Zen.clone(page);
            
            page.setCreationDate(creationDate);
            Zen.getPageManager().saveContentEntity(page, originalPage, saveContext);
            
            // Looked up after the save, so it is found against the page as saved.
            Draft draft = getDraftBypassingCache(page);
            if (draft != null) {
                draft.setCreationDate(creationDate);
                // A draft begun from the version before the save follows the saved page, so the
                // date change alone does not make it look out of date; an older one keeps its base.
                if (draft.getPageVersion() == originalVersion)
                    draft.setPageVersion(page.getVersion());
                // Saved whether or not its base version was moved, so the draft's creation date
                // always follows the page.
                getDraftManager().saveDraft(draft);
            }
	        
            draftUpdated(page);
        }
	}
    
    public void saveTitlePreservingDraft(AbstractPage page, String title) {	    
        // Fetched before the page is saved, while the page still has its original title and
        // version.
        Draft draft = getDraftBypassingCache(page);
        SaveContext saveContext = new DefaultSaveContext(false, false, false);
        saveContext.setSuppressNotifications(false);

        String originalTitle = page.getTitle();
        int originalVersion = page.getVersion();
        // The page is saved only when its title changes, but the draft is checked separately
        // below, since its title may differ from the page's.
        if (!originalTitle.equals(title)) {
            AbstractPage originalPage = Zen.clone(page);
            page.setTitle(title);
            Zen.getPageManager().saveContentEntity(page, originalPage, saveContext);
        }

        
        if (draft != null) {
            originalTitle = draft.getTitle();
            if (!originalTitle.equals(title)) {
                draft.setTitle(title);
                // A draft begun from the version before the save follows the page, so a title
                // change does not mark it as out of date; an older one keeps its base.
                if (draft.getPageVersion() == originalVersion)
                    draft.setPageVersion(page.getVersion());
                getDraftManager().saveDraft(draft);
            }
        }

        
        // Runs even when nothing changed, so the page's cache is blanked on every call.
        draftUpdated(page);
    }
}
