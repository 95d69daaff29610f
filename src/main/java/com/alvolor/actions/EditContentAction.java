/*
 * Extends the standard page editor with draft handling. doDefault URL-decodes the new page title
 * and may switch the edited page to another space's home page before delegating to the parent.
 * publish rebuilds the edit form from the stored draft and the page's current restrictions, then
 * runs the normal doEdit save; saveTitle renames the page through Zen while preserving the draft.
 * The other getters resolve the copy and view pages by id and expose labels, the restriction
 * permission, and the name of another user who holds a draft, with that draft list cached per
 * action.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.actions.EditPageAction;
import com.atlassian.confluence.util.GeneralUtil;
import com.alvolor.core.Zen;

import java.util.List;

public class EditContentAction extends EditPageAction {
	protected long copyPageId;
	protected long viewPageId;
	protected boolean newPage;
	protected String newPageTitle;
	protected String targetSpaceKey;
	protected boolean firstTimeEdit;
	protected List<Draft> draftsByOtherUsers;
	
	public String doDefault() throws Exception {
		
		// URL-decode the new page title
		if (getNewPageTitle() != null)
			setNewPageTitle(GeneralUtil.urlDecode(getNewPageTitle()));
		
		// if space key is set and is not the same as the page to edit,
		// then switch to the home page of the space specified
		if (getTargetSpaceKey() != null && !getPage().getSpaceKey().equalsIgnoreCase(getTargetSpaceKey()))
			setPage(Zen.getSpace(getTargetSpaceKey()).getHomePage());
		
		return super.doDefault();
	}
	
	public AbstractPage getCopyPage() {
		return Zen.getPageOrBlogPost(getCopyPageId());
	}
	
	public long getCopyPageId() {
		return copyPageId;
	}
	
	public List<Draft> getDraftsByOtherUsers() {
		// Looked up once and reused, since getOtherDraftUser reads the list more than once.
		if (draftsByOtherUsers == null)
			draftsByOtherUsers = Zen.getDraftsByOtherUsers(getPage());
		return draftsByOtherUsers;
	}
	
	public String getLabelsString() {
		return Zen.getLabelString(getPage());
    }
	
	public String getNewPageTitle() {
		return newPageTitle;
	}
	
	public String getOtherDraftUser() {
		// Reports another user's draft only for an existing page, only when Zen.hasDraft is false
		// for the page, and only when such drafts exist.
		if (!isNewPage() && !Zen.hasDraft(getPage()) && !getDraftsByOtherUsers().isEmpty()) { 
			// Only the first draft in the list is reported.
			String creatorName = getDraftsByOtherUsers().get(0).getCreatorName();
			// Shows the full name when the user can be found, otherwise the raw creator name.
			return Zen.getUser(creatorName) == null ? creatorName : Zen.getUser(creatorName).getFullName();
		}
		return null;
	}
	
	public String getTargetSpaceKey() {
		return targetSpaceKey;
	}
	
	public AbstractPage getViewPage() {
		return Zen.getPageOrBlogPost(getViewPageId());
	}
	
	public long getViewPageId() {
		return viewPageId;
	}

	public boolean hasSetPagePermissionsPermission() {
		return Zen.canRestrict(getPage());
	}
	
	public boolean isFirstTimeEdit() {
		return firstTimeEdit;
	}
	
	public boolean isNewPage() {
		return newPage;
	}
	
	public String publish() throws Exception {
		// Uses the cache-bypassing lookup. With no draft, the action adds an error and returns
		// ERROR instead of publishing.
		Draft draft = Zen.getDraftBypassingCache(getPageId());
		if (draft == null) {
			addActionError("Nothing to publish: no draft was found.");
			return ERROR;
		}
		// The permission fields are refilled from the page's current restrictions, so doEdit
		// receives the existing view and edit settings along with the draft.
		setViewPermissionsGroups(Zen.getViewPermissionsGroupString(getPage()));
		setViewPermissionsUsers(Zen.getViewPermissionsUserString(getPage()));
		setEditPermissionsGroups(Zen.getEditPermissionsGroupString(getPage()));
		setEditPermissionsUsers(Zen.getEditPermissionsUserString(getPage()));
		// The original version is the page version the draft was based on, and the title is the
		// page's current title.
		setOriginalVersion(draft.getPageVersion());
		setTitle(getPage().getTitle());
		// The draft body, converted to editor format, becomes the content doEdit saves.
		setWysiwygContent(getEditorFormattedContent(Zen.getBodyAsString(draft)));
		return doEdit();
	}

	public String saveTitle() throws Exception {
		Zen.saveTitlePreservingDraft(getPage(), getTitle());
		return SUCCESS;
	}
	
	public void setCopyPageId(long copyPageId) {
		this.copyPageId = copyPageId;
	}
	
	public void setFirstTimeEdit(boolean firstTimeEdit) {
		this.firstTimeEdit = firstTimeEdit;
	}
	
	public void setTitle(String newTitle) {
		// Decodes only when GeneralUtil.shouldUrlDecode says so; otherwise the title is passed on
		// unchanged.
		if (GeneralUtil.shouldUrlDecode(newTitle))
			newTitle = GeneralUtil.urlDecode(newTitle);
		super.setTitle(newTitle);
	}
	
	public void setNewPage(boolean newPage) {
		this.newPage = newPage;
	}
	
	public void setNewPageTitle(String newPageTitle) {
		this.newPageTitle = newPageTitle;
	}
	
	public void setTargetSpaceKey(String targetSpaceKey) {
		this.targetSpaceKey = targetSpaceKey;
	}
	
	public void setViewPageId(long viewPageId) {
		this.viewPageId = viewPageId;
	}
}
