package com.atlassian.license;

/**
 * Stand-in for the Atlassian licence library's licence type (commercial, evaluation, ...), known
 * by its display name.
 */
public class LicenseType
{
	private final String niceName;

	public LicenseType(String aNiceName)
	{
		niceName = aNiceName;
	}

	public String getNiceName()
	{
		return niceName;
	}

	@Override
	public String toString()
	{
		return niceName;
	}
}
