package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.spring.container.ContainerManager;

import java.util.Map;

/**
 * Stand-in for Confluence's web-item condition on a space permission: shows an item when the user
 * holds, in the context's space, the permission named by the "permission" parameter (view, edit,
 * remove, export, setpermissions, administer).
 */
public class SpacePermissionCondition extends BaseConfluenceCondition
{
	private Permission permission;

	@Override
	public void init(Map<String, String> theParams)
	{
		for (Permission each : new Permission[] { Permission.VIEW, Permission.EDIT, Permission.REMOVE, Permission.EXPORT,
			Permission.SET_PERMISSIONS, Permission.ADMINISTER })
			if (each.toString().equals(theParams.get("permission")))
				permission = each;
	}

	@Override
	protected boolean shouldDisplay(WebInterfaceContext aContext)
	{
		return permission != null && aContext.getSpace() != null
			&& ((PermissionManager) ContainerManager.getComponent("permissionManager")).hasPermission(aContext.getUser(), permission, aContext.getSpace());
	}
}
