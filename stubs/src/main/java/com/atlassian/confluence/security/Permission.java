package com.atlassian.confluence.security;

/**
 * Stand-in for Confluence's permission types: what a user wants to do with content or a space.
 */
public final class Permission
{
	public static final Permission VIEW = new Permission("view");
	public static final Permission EDIT = new Permission("edit");
	public static final Permission REMOVE = new Permission("remove");
	public static final Permission EXPORT = new Permission("export");
	public static final Permission SET_PERMISSIONS = new Permission("setpermissions");
	public static final Permission ADMINISTER = new Permission("administer");

	private final String name;

	private Permission(String aName)
	{
		name = aName;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
