package com.atlassian.user;

/**
 * Stand-in for the Atlassian user library's failure to find or change a user or group.
 */
public class EntityException extends Exception
{
	public EntityException()
	{
	}
}
