package com.atlassian.confluence.pages;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Stand-in for Confluence's draft service (bean "draftService"): the draft actions of the current
 * user, carried out through the draft manager.
 */
public class DraftService
{
	private DraftManager draftManager;

	public void setDraftManager(DraftManager aManager)
	{
		draftManager = aManager;
	}

	/** Removes the draft of that id when it is the current user's; any other id is left alone. */
	public void removeDraft(long aDraftId)
	{
		Draft draft = draftManager.getDraft(aDraftId);
		ConfluenceUser user = AuthenticatedUserThreadLocal.getUser();
		if (draft != null && user != null && user.getName().equals(draft.getCreatorName()))
			draftManager.removeDraft(draft);
	}
}
