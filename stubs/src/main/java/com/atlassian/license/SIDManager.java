package com.atlassian.license;

import com.atlassian.config.ConfigurationException;

import java.security.SecureRandom;

/**
 * Stand-in for the Atlassian licence library's server ID manager: the host's server ID, four
 * groups of four letters and digits (e.g. "B7QX-2M4K-P9ZD-H3TR"), made once per run of the host.
 */
public class SIDManager
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final String SID = newSid();

	public String getSid() throws ConfigurationException
	{
		return SID;
	}

	private static String newSid()
	{
		SecureRandom random = new SecureRandom();
		StringBuilder sid = new StringBuilder();
		for (int i = 0; i < 16; i++)
		{
			if (i > 0 && i % 4 == 0)
			{
				sid.append('-');
			}
			sid.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
		}
		return sid.toString();
	}
}
