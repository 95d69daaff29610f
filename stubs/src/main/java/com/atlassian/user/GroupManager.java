package com.atlassian.user;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.search.page.DefaultPager;
import com.atlassian.user.search.page.Pager;

/**
 * Stand-in for the Atlassian user library's group manager (Confluence's bean "groupManager"): looks
 * up groups and their members in the user accessor's store.
 */
public class GroupManager
{
	private UserAccessor userAccessor;

	public void setUserAccessor(UserAccessor anAccessor)
	{
		userAccessor = anAccessor;
	}

	/** The group of that name, or null when there is none. */
	public Group getGroup(String aName) throws EntityException
	{
		return userAccessor.getGroup(aName);
	}

	/** The names of the group's members, in alphabetical order. */
	public Pager<String> getMemberNames(Group aGroup) throws EntityException
	{
		return new DefaultPager<String>(userAccessor.getMemberNames(aGroup.getName()));
	}
}
