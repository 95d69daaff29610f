package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.opensymphony.webwork.ServletActionContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for Confluence's page editor: doDefault() fills the form from the page, doEdit() saves
 * the form as the page's next version. The form carries the version the editing began from
 * ("originalVersion"); when the page has moved on since, the save is refused, unless the form
 * names the newer version as seen ("conflictingVersion"). A user who has a draft of the page
 * resumes it in the editor ("useDraft"), from the version the draft began at; saving the page
 * removes it. Only users who may edit the page are let in.
 */
public class EditPageAction extends AbstractCreateAndEditPageAction
{
	private DraftManager draftManager;
	private int originalVersion;
	private int conflictingVersion;
	private String versionComment;
	private String notifyWatchers;
	private String overwrite;
	private boolean useDraft;
	private String viewPermissionsGroups;
	private String viewPermissionsUsers;
	private String editPermissionsGroups;
	private String editPermissionsUsers;

	public void setDraftManager(DraftManager aManager)
	{
		draftManager = aManager;
	}

	/** True when the page exists and the current user may edit it. */
	@Override
	public boolean isPermitted()
	{
		return getPage() != null && permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, getPage());
	}

	/** The page's body (the user's draft's with useDraft), as the editor shows it, until other content is set. */
	@Override
	public String getWysiwygContent()
	{
		if (wysiwygContent == null && getPage() != null)
		{
			Draft draft = useDraft ? getOwnDraft() : null;
			wysiwygContent = getEditorFormattedContent(draft != null ? draft.getBodyAsString() : getPage().getBodyAsString());
		}
		return wysiwygContent;
	}

	/** Fills the form: the page's title and the version it is at, or that of the user's draft. */
	@Override
	public String doDefault() throws Exception
	{
		setTitle(getPage().getTitle());
		originalVersion = getPage().getVersion();
		Draft draft = getOwnDraft();
		if (draft != null)
		{
			useDraft = true;
			originalVersion = draft.getPageVersion();
		}
		return INPUT;
	}

	/** The current user's draft of the page, or null. */
	private Draft getOwnDraft()
	{
		AbstractPage page = getPage();
		return getAuthenticatedUser() == null ? null
			: draftManager.findDraft(page.getId(), getAuthenticatedUser().getName(), page.getType(), page.getSpaceKey());
	}

	/**
	 * Saves the title, the content, the version comment and the restrictions given as the page's
	 * next version, telling its watchers when "notifyWatchers" is set. A stale version, an empty
	 * title or one another page of the space has is refused with an error.
	 */
	public String doEdit() throws Exception
	{
		AbstractPage page = getPage();
		if (originalVersion != 0 && originalVersion != page.getVersion() && conflictingVersion != page.getVersion())
		{
			addActionError(getText("page.edit.conflict", new Object[] { page.getVersion(), originalVersion }));
			return ERROR;
		}
		checkTitle();
		if (hasErrors())
			return ERROR;
		AbstractPage original = (AbstractPage) page.clone();
		page.setTitle(getTitle());
		page.setBodyAsString(getStorageFormat());
		page.setVersionComment(versionComment);
		if (viewPermissionsGroups != null || viewPermissionsUsers != null)
			page.setContentPermissionSet("View", restriction("View", viewPermissionsGroups, viewPermissionsUsers));
		if (editPermissionsGroups != null || editPermissionsUsers != null)
			page.setContentPermissionSet("Edit", restriction("Edit", editPermissionsGroups, editPermissionsUsers));
		pageManager.saveContentEntity(page, original, new DefaultSaveContext(StringUtils.isEmpty(notifyWatchers), true, false));
		Draft draft = getOwnDraft();
		if (draft != null)
			draftManager.removeDraft(draft);
		return SUCCESS;
	}

	/**
	 * Refuses, besides a user who may not edit the page, an empty title or one that another page of
	 * the space has, when the request gives a title and neither cancels nor reverts.
	 */
	@Override
	public void validate()
	{
		super.validate();
		HttpServletRequest request = ServletActionContext.getRequest();
		if (!hasErrors() && getTitle() != null && request.getParameter("cancel") == null && request.getParameter("revert") == null)
			checkTitle();
	}

	/** Adds a field error when the title is empty or another page of the space has it. */
	private void checkTitle()
	{
		AbstractPage page = getPage();
		if (StringUtils.isBlank(getTitle()))
			addFieldError("title", getText("page.title.empty"));
		else
		{
			AbstractPage same = findByTitle(page.getType(), page.getSpaceKey(), getTitle(), page.getCreationDate());
			if (same != null && same.getId() != page.getId())
				addFieldError("title", getText("page.title.exists"));
		}
	}

	/** The restriction naming those groups and users (separated by commas or spaces); null for none. */
	private static ContentPermissionSet restriction(String aType, String theGroups, String theUsers)
	{
		ContentPermissionSet set = new ContentPermissionSet(aType);
		for (String name : StringUtils.defaultString(theGroups).split("[\\s,]+"))
			if (name.length() > 0)
				set.getGroupNames().add(name);
		for (String name : StringUtils.defaultString(theUsers).split("[\\s,]+"))
			if (name.length() > 0)
				set.getUserNames().add(name);
		return set.getGroupNames().isEmpty() && set.getUserNames().isEmpty() ? null : set;
	}

	public int getOriginalVersion()
	{
		return originalVersion;
	}

	public void setOriginalVersion(int aVersion)
	{
		originalVersion = aVersion;
	}

	public void setConflictingVersion(int aVersion)
	{
		conflictingVersion = aVersion;
	}

	public String getVersionComment()
	{
		return versionComment;
	}

	public void setVersionComment(String aComment)
	{
		versionComment = aComment;
	}

	/** Non-empty when the page's watchers are to be told of the change. */
	public String getNotifyWatchers()
	{
		return notifyWatchers;
	}

	public void setNotifyWatchers(String aValue)
	{
		notifyWatchers = aValue;
	}

	/** Non-empty when the user chose to save over a draft. */
	public String getOverwrite()
	{
		return overwrite;
	}

	public void setOverwrite(String aValue)
	{
		overwrite = aValue;
	}

	/** Whether the editor shows a draft rather than the page. */
	public boolean isUseDraft()
	{
		return useDraft;
	}

	public void setUseDraft(boolean aValue)
	{
		useDraft = aValue;
	}

	public void setViewPermissionsGroups(String theNames)
	{
		viewPermissionsGroups = theNames;
	}

	public void setViewPermissionsUsers(String theNames)
	{
		viewPermissionsUsers = theNames;
	}

	public void setEditPermissionsGroups(String theNames)
	{
		editPermissionsGroups = theNames;
	}

	public void setEditPermissionsUsers(String theNames)
	{
		editPermissionsUsers = theNames;
	}
}
