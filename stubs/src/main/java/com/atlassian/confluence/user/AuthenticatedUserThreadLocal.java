package com.atlassian.confluence.user;

import com.atlassian.user.User;

/**
 * Stand-in for Confluence's holder of the user of the current request (null when anonymous).
 */
public class AuthenticatedUserThreadLocal
{
	private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<ConfluenceUser>();

	public static ConfluenceUser get()
	{
		return USER.get();
	}

	public static ConfluenceUser getUser()
	{
		return USER.get();
	}

	public static void set(ConfluenceUser aUser)
	{
		USER.set(aUser);
	}

	public static void setUser(ConfluenceUser aUser)
	{
		USER.set(aUser);
	}

	/** A user of the user library is accepted when it is a Confluence user. */
	public static void setUser(User aUser)
	{
		USER.set((ConfluenceUser) aUser);
	}

	public static void reset()
	{
		USER.remove();
	}
}
