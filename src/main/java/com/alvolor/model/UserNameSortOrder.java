package com.alvolor.model;

import com.atlassian.user.User;

import java.util.Comparator;

/**
 * Orders users by user name, alphabetically.
 */
public class UserNameSortOrder implements Comparator<User>
{
	public int compare(User user1, User user2)
	{
		// Case-sensitive String order, so "Zoe" sorts before "adam"; a null name throws.
		return user1.getName().compareTo(user2.getName());
	}
}
