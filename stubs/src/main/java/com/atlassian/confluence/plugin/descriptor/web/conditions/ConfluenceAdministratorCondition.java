package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.spring.container.ContainerManager;

/**
 * Stand-in for Confluence's web-item condition that shows an item to Confluence administrators
 * only.
 */
public class ConfluenceAdministratorCondition extends BaseConfluenceCondition
{
	@Override
	protected boolean shouldDisplay(WebInterfaceContext aContext)
	{
		return ((PermissionManager) ContainerManager.getComponent("permissionManager")).isConfluenceAdministrator(aContext.getUser());
	}
}
