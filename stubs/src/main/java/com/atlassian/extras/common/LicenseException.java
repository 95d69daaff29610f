package com.atlassian.extras.common;

/**
 * Stand-in for the Atlassian licence library's error when a licence cannot be read or is not
 * valid.
 */
public class LicenseException extends Exception
{
	public LicenseException(String aMessage)
	{
		super(aMessage);
	}

	public LicenseException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}
}
