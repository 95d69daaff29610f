package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.security.Permission;

/**
 * Stand-in for Confluence's base of a space's administration screens: only the space's
 * administrators (and site administrators) may use them; validate() refuses anyone else with an
 * action error.
 */
public class AbstractSpaceAdminAction extends AbstractSpaceAction
{
	/** True when the space exists and the current user may administer it. */
	@Override
	public boolean isPermitted()
	{
		return getSpace() != null && permissionManager.hasPermission(getAuthenticatedUser(), Permission.ADMINISTER, getSpace());
	}
}
