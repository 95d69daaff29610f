package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's entry in the editor's heartbeat answer: a user (full name and user
 * name) working on the same content, with a message about it.
 */
public class ActivityAjaxResponse
{
	private final String fullName;
	private final String message;
	private final String username;

	public ActivityAjaxResponse(String aFullName, String aMessage, String aUsername)
	{
		fullName = aFullName;
		message = aMessage;
		username = aUsername;
	}

	public String getFullName()
	{
		return fullName;
	}

	public String getMessage()
	{
		return message;
	}

	public String getUsername()
	{
		return username;
	}
}
