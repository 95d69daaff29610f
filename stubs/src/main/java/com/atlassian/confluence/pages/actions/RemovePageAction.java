package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.security.Permission;

/**
 * Stand-in for Confluence's action that removes a page or blog post: doRemove() moves it to the
 * space's trash. Only users who may remove the page are let in.
 */
public class RemovePageAction extends AbstractPageAction
{
	/** True when the page exists and the current user may remove it. */
	@Override
	public boolean isPermitted()
	{
		return getPage() != null && permissionManager.hasPermission(getAuthenticatedUser(), Permission.REMOVE, getPage());
	}

	public String doRemove() throws Exception
	{
		pageManager.trashPage(getPage());
		return SUCCESS;
	}
}
