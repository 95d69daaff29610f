package com.atlassian.license;

import com.atlassian.license.applications.confluence.ConfluenceLicenseTypeStore;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the Atlassian licence library's licence manager: holds the host's licences by
 * application key. The stand-in host has one, a commercial, unclustered Confluence licence
 * ("CONF"), whose values are the settings below.
 */
public class LicenseManager
{
	public static final String CONFLUENCE_KEY = "CONF";

	public static final String ORGANISATION = "Example Organisation";
	public static final int USERS = 500;
	public static final Date DATE_PURCHASED = utcDate(2016, Calendar.JUNE, 1);
	/** Commercial licences do not expire. */
	public static final Date EXPIRY_DATE = null;
	public static final String SUPPORT_ENTITLEMENT_NUMBER = "SEN-1000001";
	public static final LicenseType TYPE = ConfluenceLicenseTypeStore.COMMERCIAL;
	public static final int PERMITTED_CLUSTERED_NODES = 0;

	private static final LicenseManager INSTANCE = new LicenseManager();

	private final Map<String, License> licenses = new HashMap<String, License>();

	private LicenseManager()
	{
		licenses.put(CONFLUENCE_KEY, new License(ORGANISATION, USERS, DATE_PURCHASED, EXPIRY_DATE,
			SUPPORT_ENTITLEMENT_NUMBER, TYPE, PERMITTED_CLUSTERED_NODES));
	}

	public static LicenseManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The licence held for the application key, or null when there is none.
	 */
	public License getLicense(String anApplicationKey)
	{
		return licenses.get(anApplicationKey);
	}

	private static Date utcDate(int aYear, int aMonth, int aDay)
	{
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(aYear, aMonth, aDay);
		return calendar.getTime();
	}
}
