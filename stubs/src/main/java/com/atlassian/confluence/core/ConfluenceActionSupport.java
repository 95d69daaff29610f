package com.atlassian.confluence.core;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.xwork.ActionSupport;

/**
 * Stand-in for Confluence's base of every action: XWork's ActionSupport with texts from the i18n
 * component, the current user, a permission check and the managers actions use. The host hands the
 * managers over by autowiring (setPermissionManager and so on).
 */
public class ConfluenceActionSupport extends ActionSupport
{
	protected PermissionManager permissionManager;
	protected SettingsManager settingsManager;
	protected SpaceManager spaceManager;

	public void setPermissionManager(PermissionManager aManager)
	{
		permissionManager = aManager;
	}

	public void setSettingsManager(SettingsManager aManager)
	{
		settingsManager = aManager;
	}

	public void setSpaceManager(SpaceManager aManager)
	{
		spaceManager = aManager;
	}

	/** The user of this request, or null when anonymous. */
	public ConfluenceUser getAuthenticatedUser()
	{
		return AuthenticatedUserThreadLocal.get();
	}

	/**
	 * Whether the current user may run this action. Anyone may, unless a subclass says otherwise;
	 * validate() refuses the request when this is false.
	 */
	public boolean isPermitted()
	{
		return true;
	}

	/** Adds an action error when the user is not permitted. */
	@Override
	public void validate()
	{
		if (!isPermitted())
			addActionError(getText("config.insufficient.permissions"));
	}

	/** The message of that key in the user's language; the key itself when there is none. */
	@Override
	public String getText(String aKey)
	{
		return getText(aKey, new Object[0]);
	}

	/** The message of that key with the arguments put in. */
	public String getText(String aKey, Object[] anArguments)
	{
		I18NBeanFactory factory = (I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory");
		return factory.getI18NBean().getText(aKey, anArguments);
	}

	/** Adds the message of that key, with the arguments put in, as an action error. */
	public void addActionError(String aKey, Object... anArguments)
	{
		addActionError(getText(aKey, anArguments));
	}
}
