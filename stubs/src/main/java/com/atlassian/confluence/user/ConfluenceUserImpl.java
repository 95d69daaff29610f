package com.atlassian.confluence.user;

/**
 * Stand-in for Confluence's user implementation: name, full name and e-mail address.
 */
public class ConfluenceUserImpl implements ConfluenceUser
{
	private final String name;
	private String fullName;
	private String email;

	public ConfluenceUserImpl(String aName, String aFullName, String anEmail)
	{
		name = aName;
		fullName = aFullName;
		email = anEmail;
	}

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String aName)
	{
		fullName = aName;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String anEmail)
	{
		email = anEmail;
	}

	@Override
	public boolean equals(Object anOther)
	{
		return anOther instanceof ConfluenceUser && name.equals(((ConfluenceUser) anOther).getName());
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
