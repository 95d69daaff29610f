package com.atlassian.user;

/**
 * Stand-in for the Atlassian user library's user: a name, a full name and an e-mail address.
 */
public interface User
{
	String getName();

	String getFullName();

	String getEmail();
}
