package com.atlassian.user.impl;

import com.atlassian.user.Group;

/**
 * Stand-in for the Atlassian user library's plain group.
 */
public class DefaultGroup implements Group
{
	private final String name;

	public DefaultGroup(String aName)
	{
		name = aName;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object anOther)
	{
		return anOther instanceof Group && name.equals(((Group) anOther).getName());
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
