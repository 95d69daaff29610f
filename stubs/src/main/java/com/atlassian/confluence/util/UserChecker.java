package com.atlassian.confluence.util;

import com.atlassian.confluence.user.UserAccessor;

/**
 * Stand-in for Confluence's user checker (bean "userChecker"): counts the users the licence
 * covers.
 */
public class UserChecker
{
	private UserAccessor userAccessor;

	public void setUserAccessor(UserAccessor anAccessor)
	{
		userAccessor = anAccessor;
	}

	/** The number of users who are not deactivated. */
	public int getNumberOfRegisteredUsers()
	{
		int count = 0;
		for (String name : userAccessor.getUserNames())
			if (!userAccessor.isDeactivated(userAccessor.getUser(name)))
				count++;
		return count;
	}
}
