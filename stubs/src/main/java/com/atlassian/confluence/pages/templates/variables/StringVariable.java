package com.atlassian.confluence.pages.templates.variables;

/**
 * Stand-in for Confluence's template variable: a variable's name with the text to put in its place.
 */
public class StringVariable
{
	private final String name;
	private final String value;

	public StringVariable(String aName, String aValue)
	{
		name = aName;
		value = aValue;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
