package com.atlassian.license;

import java.util.Calendar;

/**
 * Stand-in for the Atlassian licence library's licence helpers. A licence carries one year of
 * support from its date of purchase.
 */
public class LicenseUtils
{
	/**
	 * The end of the licence's support period, in milliseconds since the epoch.
	 */
	public static long getSupportPeriodEnd(License aLicense)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(aLicense.getDatePurchased());
		calendar.add(Calendar.YEAR, 1);
		return calendar.getTimeInMillis();
	}
}
