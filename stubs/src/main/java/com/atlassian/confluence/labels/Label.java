/*
 * Keeps a label as a lowercased name and a namespace; equality uses both, and toString prefixes
 * any non-global namespace.
 */
package com.atlassian.confluence.labels;

/**
 * Stand-in for Confluence's label: a name in a namespace ("global", "my" for a user's own, "team"
 * for space categories).
 */
public class Label
{
	public static final String GLOBAL = "global";
	public static final String TEAM = "team";

	private final String name;
	private final String namespace;

	public Label(String aName)
	{
		this(aName, GLOBAL);
	}

	public Label(String aName, String aNamespace)
	{
		name = aName.toLowerCase();
		namespace = aNamespace;
	}

	public String getName()
	{
		return name;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getDisplayTitle()
	{
		return name;
	}

	@Override
	public boolean equals(Object anOther)
	{
		return anOther instanceof Label && name.equals(((Label) anOther).name)
			&& namespace.equals(((Label) anOther).namespace);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode() * 31 + namespace.hashCode();
	}

	@Override
	public String toString()
	{
		return GLOBAL.equals(namespace) ? name : namespace + ":" + name;
	}
}
