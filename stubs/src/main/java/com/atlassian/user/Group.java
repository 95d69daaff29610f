package com.atlassian.user;

/**
 * Stand-in for the Atlassian user library's group.
 */
public interface Group
{
	String getName();
}
