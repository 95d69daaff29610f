/*
 * Serves page drafts for spaces run by an approval workflow add-on by mostly turning Confluence's
 * own draft handling off: edits are written straight to the page, and per-page draft lookups
 * report none. New-page drafts and space draft lists are passed on to ZenDraftHandler. What a
 * reader sees is decided from page metadata. When the workflow state is a draft and canViewDraft
 * refuses, getVersionForCurrentUser returns the version named in the final approval, found through
 * getPublishedVersion. One instance is shared through getHandler.
 */
package com.alvolor.drafts;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdhocWorkflowsDraftsHandler implements DraftHandler
 {

	/**
	 * Metadata key holding the id of the final approval; a page without it counts as a draft and
	 * has no published version.
	 */
	protected static final String FINAL_APPROVAL_KEY="com.comalatech.workflow.approvals.key";
	protected static final String FINAL_APPROVALS="com.comalatech.workflow.approvals";
	protected static final String HISTORY_VISIBILITY="com.comalatech.workflow.config.history.page";
	protected static final String WORKFLOWS_STATE="metadata.awpState";
	protected static final String DRAFT="Draft";
	
	protected static final String SPACE_ADMINS="spaceadmins";
	protected static final String CONTRIBUTORS="contributors";
	protected static final String DEFAULT="default";
	protected static final String ANY="any";
	
	/**
	 * Created on the first call to getHandler and returned on every later one.
	 */
	protected static AdhocWorkflowsDraftsHandler draftHandler;
	
    public static AdhocWorkflowsDraftsHandler getHandler()
     {
    	if (draftHandler==null)
    	 draftHandler=new AdhocWorkflowsDraftsHandler();

    	return draftHandler;
     }
    
	public boolean canMergeDraft(final AbstractPage page)
	 {
		return true;
	 }

	/**
	 * Reads the space setting and falls back to the global one, looked up with a null space, when
	 * it is unset or 'default'; 'spaceadmins' is first turned into 'contributors'. Only 'any'
	 * opens the draft to everyone; any other value, 'contributors' included, leaves it to the
	 * edit, administrator and space-permission checks. Example: space unset and global 'any' gives
	 * true for every user.
	 */
	public boolean canViewDraft(AbstractPage page)
	 {
		String visibility=ZenBandanaManager.getEntry(Zen.getSpace(page),HISTORY_VISIBILITY);
		
		if (SPACE_ADMINS.equals(visibility))
		 visibility=CONTRIBUTORS;
		
		if (!Zen.isSet(visibility) || DEFAULT.equals(visibility))
		 visibility=ZenBandanaManager.getEntry(null,HISTORY_VISIBILITY);
		
		return ANY.equals(visibility) || Zen.canEdit(page) || Zen.isConfluenceAdministrator() || Zen.canSetPermissions(Zen.getSpace(page));
	 }

	public Draft createDraft(final AbstractPage abstractPage) throws Exception
	 {
		return null;
	 }
	
	public Draft createDraft(final AbstractPage page, final String bodyContent, final String comment, final boolean notifyWatchers) throws Exception
	 {
		// hasDraft is always false here, so the current page version is passed as the version the
		// edit began from.
		return createDraft(page,bodyContent,comment,notifyWatchers,page.getVersion());
	 }

	public Draft createDraft(final AbstractPage page, final String bodyContent, final String comment, final boolean notifyWatchers, int originalVersion) throws Exception
	 {
		// The permission check comes before the update, so a refused user changes nothing; the
		// result is null because no draft object is kept.
		if (!Zen.canEdit(page))
		 throw new Exception("You don't have permission to edit.");
		
		Zen.updatePage(page,bodyContent,comment,notifyWatchers);

		return null;
	 }

	/**
	 * The draft of a new page is the editor's own, kept as without the workflow add-on.
	 */
	public void discardCreatePageDraft(final String contentType, final String spaceKey)
	 {
		ZenDraftHandler.getHandler().discardCreatePageDraft(contentType,spaceKey);
	 }
	
	public void discardDraft(final AbstractPage abstractPage)
	 {
	 }

	public void discardDraft(final long pageId)
	 {
		discardDraft(Zen.getPageOrBlogPost(pageId));
	 }

	public boolean draftForUserIsOutOfDate(final AbstractPage page)
	 {
		return false;
	 }

	public List<Draft> getAllDraftsForSpace(final String spaceKey)
	 {
		return ZenDraftHandler.getHandler().getAllDraftsForSpace(spaceKey);
	 }

	public Draft getCreatePageDraft(final String contentType, final String spaceKey)
	 {
		return ZenDraftHandler.getHandler().getCreatePageDraft(contentType,spaceKey);
	 }

	public Draft getDraft(final AbstractPage abstractPage)
	 {
		return null;
	 }
	
	public Draft getDraftBypassingCache(final AbstractPage abstractPage)
	 {
		return null;
	 }

	public Draft getDraft(final long pageId)
	 {
		return getDraft(Zen.getPageOrBlogPost(pageId));
	 }

	public Draft getDraftBypassingCache(final long pageId)
	 {
		return getDraft(Zen.getPageOrBlogPost(pageId));
	 }

	public List<Draft> getDrafts()
	 {
		return new ArrayList<Draft>();
	 }

	public List<Draft> getDrafts(final AbstractPage abstractPage)
	 {
		return new ArrayList<Draft>();
	 }

	public List<Draft> getDraftsByOtherUsers(final AbstractPage abstractPage)
	 {
		return new ArrayList<Draft>();
	 }

	public List<Draft> getDraftsByOtherUsers(final long pageId)
	 {
		return getDraftsByOtherUsers(Zen.getPageOrBlogPost(pageId));
	 }

	public String getDraftUsername(final AbstractPage page)
	 {
		// Reports the last modifier of the current page version, as no separate draft exists.
		return Zen.getCurrent(page).getLastModifierName();
	 }

	public boolean hasDraft(final AbstractPage page)
	 {
		return false;
	 }

	public ContentEntityObject getPublishedVersion(AbstractPage page)
	 {
		// Returns null without an approval id, the page itself when the approvals XML holds no
		// matching entry, and otherwise the stored version that the entry names.
		String approvalId=getFinalApprovalIdString(page);
		
		if (!Zen.isSet(approvalId))
		 return null;
		
		String lookForNode="<ApprovalCheck>.*<version>(.*?)</version>.*?<id>"+approvalId+"</id>.*?</ApprovalCheck>";

		Pattern versionPattern=Pattern.compile(lookForNode); //Remove any spaces and line breaks

		Matcher matcher=versionPattern.matcher(ZenString.removeWhiteSpace(getFinalApprovalsXML(page)));

		if (!matcher.find())
		 return page;
		
		// Group 1 holds the version digits; for example
		// '<ApprovalCheck><version>4</version><id>7</id></ApprovalCheck>' with approval id 7 gives
		// 4, and page version 4 is loaded.
		int version=Integer.parseInt(matcher.group(1));
		
		return Zen.getPageVersion(page,version);
	 }
	
	protected int getFinalApprovalId(AbstractPage page)
	 {
		// Integer.parseInt throws NumberFormatException when the metadata is missing or not a
		// number.
		return Integer.parseInt(getFinalApprovalIdString(page));
	 }
	
	protected String getFinalApprovalIdString(AbstractPage page)
	 {
		return Zen.getMetaData(page,FINAL_APPROVAL_KEY);
	 }
	
	protected String getFinalApprovalsXML(AbstractPage page)
	 {
		return Zen.getMetaDataText(page,FINAL_APPROVALS);
	 }
	
	protected String getAwpState(AbstractPage page)
	 {
		return Zen.getMetaDataText(page,WORKFLOWS_STATE);
	 }
	
	public ContentEntityObject getVersionForCurrentUser(AbstractPage page)
	 {
		// Because hasAwpDraft is true for a page without a final approval id, such a page read by
		// a user who fails canViewDraft yields null from getPublishedVersion.
		if (hasAwpDraft(page) && !canViewDraft(page))
		 return getPublishedVersion(page);

		return page;
	 }
	
	protected boolean hasAwpDraft(AbstractPage page)
	 {
		//A page without a final approval id also counts as a draft
		return getFinalApprovalIdString(page)==null || DRAFT.equalsIgnoreCase(getAwpState(page));
	 }
	
	protected boolean hasFinalApproval(AbstractPage page)
	 {
		return getFinalApprovalIdString(page)!=null;
	 }

	public void publish(final AbstractPage page, final String comment, final boolean notifyWatchers) throws Exception
	 {
	 }

	public void publish(final String serializedPageId, final String comment, final boolean notifyWatchers) throws Exception
	 {
		publish(Zen.getPageOrBlogPost(serializedPageId),comment,notifyWatchers);
	 }

	public void saveCreationDatePreservingDraft(final AbstractPage page, Date date)
	 {
		Date original=page.getCreationDate();

		if (original.equals(date))
		 return;
		
		DefaultSaveContext saveContext=new DefaultSaveContext();
		saveContext.setMinorEdit(false);

		// The copy must be taken before the date is set, so the save receives the unchanged page
		// as the prior state; the change is saved as a full, not minor, edit.
		AbstractPage originalPage = Zen.clone(page);
		
		page.setCreationDate(date);

		Zen.getPageManager().saveContentEntity(page, originalPage, saveContext);
	 }

	public void saveTitlePreservingDraft(final AbstractPage page, final String title)
	 {
		// Renames directly, since no draft title has to be kept.
		Zen.getPageManager().renamePage(page,title);
	 }
 }
