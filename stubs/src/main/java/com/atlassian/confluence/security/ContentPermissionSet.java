package com.atlassian.confluence.security;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Confluence's content restriction of one kind ("View" or "Edit"): the users and
 * groups it admits. Anyone else, and an anonymous user, is refused.
 */
public class ContentPermissionSet
{
	private final String type;
	private final Set<String> userNames = new LinkedHashSet<String>();
	private final Set<String> groupNames = new LinkedHashSet<String>();

	public ContentPermissionSet(String aType)
	{
		type = aType;
	}

	/** "View" or "Edit". */
	public String getType()
	{
		return type;
	}

	/** The names of the users admitted; add to or remove from it to change them. */
	public Set<String> getUserNames()
	{
		return userNames;
	}

	/** The names of the groups whose members are admitted; add to or remove from it to change them. */
	public Set<String> getGroupNames()
	{
		return groupNames;
	}

	/** True when the user is named here or is a member of a group named here. */
	public boolean isPermitted(User aUser)
	{
		if (aUser == null)
			return false;
		if (userNames.contains(aUser.getName()))
			return true;
		UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
		for (String groupName : groupNames)
			if (userAccessor.hasMembership(groupName, aUser.getName()))
				return true;
		return false;
	}
}
