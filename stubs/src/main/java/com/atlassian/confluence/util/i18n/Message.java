package com.atlassian.confluence.util.i18n;

/**
 * Stand-in for Confluence's message: an i18n key with the arguments of its text.
 */
public class Message
{
	private final String key;
	private final Object[] arguments;

	public Message(String aKey, Object[] theArguments)
	{
		key = aKey;
		arguments = theArguments;
	}

	public String getKey()
	{
		return key;
	}

	public Object[] getArguments()
	{
		return arguments;
	}
}
