package com.atlassian.core.util;

import java.util.ResourceBundle;

/**
 * Stand-in for the Atlassian core library's date helpers.
 */
public class DateUtils
{
	private static final long[] UNIT_MILLIS = {24L * 60 * 60 * 1000, 60L * 60 * 1000, 60L * 1000, 1000L};
	private static final String[] UNIT_NAMES = {"day", "hour", "minute", "second"};

	/**
	 * Describes the time between two instants in plain English, largest unit first, with at most
	 * aResolution units, e.g. "3 days, 4 hours" (zero units are left out). The bundle is not read:
	 * the wording is English.
	 */
	public static String dateDifference(long aFrom, long aTo, long aResolution, ResourceBundle aBundle)
	{
		// The real helper takes its unit words from the bundle, not fixed English.
		long rest = Math.abs(aTo - aFrom);
		StringBuilder text = new StringBuilder();
		long shown = 0;
		for (int i = 0; i < UNIT_MILLIS.length && shown < aResolution; i++)
		{
			long count = rest / UNIT_MILLIS[i];
			rest = rest % UNIT_MILLIS[i];
			if (count > 0 || shown > 0)
			{
				shown++;
			}
			if (count > 0)
			{
				if (text.length() > 0)
				{
					text.append(", ");
				}
				text.append(count).append(' ').append(UNIT_NAMES[i]).append(count == 1 ? "" : "s");
			}
		}
		return text.length() == 0 ? "0 seconds" : text.toString();
	}
}
