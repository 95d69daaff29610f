package com.atlassian.confluence.pages;

import com.atlassian.confluence.pages.persistence.dao.DraftDao;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.util.Date;

/**
 * Stand-in for Confluence's draft manager (bean "draftManager"): finds, makes, saves and removes
 * the drafts of each user, held by the draft store. A draft of an existing page is known by the
 * page id and its owner; a draft of a new page (page id "0") by its owner, type and space.
 */
public class DraftManager
{
	private DraftDao draftDao;
	private UserAccessor userAccessor;

	public void setDraftDao(DraftDao aDao)
	{
		draftDao = aDao;
	}

	public void setUserAccessor(UserAccessor anAccessor)
	{
		userAccessor = anAccessor;
	}

	public Draft findDraft(Long aPageId, String anOwner, String aType, String aSpaceKey)
	{
		return findDraft(aPageId == null ? null : aPageId.toString(), anOwner, aType, aSpaceKey);
	}

	/**
	 * The owner's draft of that page, or null. For a new page ("0") the type ("page" or
	 * "blogpost") and the space key must match as well.
	 */
	public Draft findDraft(String aPageId, String anOwner, String aType, String aSpaceKey)
	{
		if (aPageId == null)
			return null;
		for (Draft draft : draftDao.findAll())
		{
			if (!aPageId.equals(draft.getPageId()) || !same(anOwner, draft.getCreatorName()))
				continue;
			if (draft.isNewPage() && !(same(aType, draft.getDraftType()) && same(aSpaceKey, draft.getDraftSpaceKey())))
				continue;
			return draft;
		}
		return null;
	}

	/**
	 * The owner's draft of a new page of that type in that space, made and saved when there is
	 * none yet. An anonymous or unknown user has no drafts: null.
	 */
	public Draft getOrCreate(String anOwner, String aType, String aSpaceKey)
	{
		Draft draft = findDraft(Draft.NEW, anOwner, aType, aSpaceKey);
		if (draft != null)
			return draft;
		ConfluenceUser owner = userAccessor.getUser(anOwner);
		if (owner == null)
			return null;
		draft = new Draft();
		draft.setPageId(Draft.NEW);
		draft.setDraftType(aType);
		draft.setDraftSpaceKey(aSpaceKey);
		draft.setTitle("");
		draft.setCreator(owner);
		draft.setLastModifier(owner);
		saveDraft(draft);
		return draft;
	}

	/** The draft of that id, or null. */
	public Draft getDraft(long anId)
	{
		return draftDao.getById(anId);
	}

	/** Stores the draft, marking it changed now. */
	public void saveDraft(Draft aDraft)
	{
		aDraft.setLastModificationDate(new Date());
		draftDao.save(aDraft);
	}

	public void removeDraft(Draft aDraft)
	{
		draftDao.remove(aDraft);
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
