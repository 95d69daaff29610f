package com.atlassian.confluence.util;

/**
 * Stand-in for Confluence's key and text pair used to fill HTML select lists: the key is the
 * option's value, the value its caption (in templates $pair.key and $pair.value).
 */
public class HTMLPairType
{
	private final String key;
	private final String value;

	public HTMLPairType(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
