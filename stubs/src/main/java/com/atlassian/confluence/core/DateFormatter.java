package com.atlassian.confluence.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Confluence's date formatter: writes dates and times in one time zone and language
 * with the site's patterns.
 */
public class DateFormatter
{
	private final TimeZone timeZone;
	private final FormatSettingsManager formatSettingsManager;
	private final Locale locale;

	public DateFormatter(TimeZone aTimeZone, FormatSettingsManager aFormatSettingsManager, Locale aLocale)
	{
		timeZone = aTimeZone;
		formatSettingsManager = aFormatSettingsManager;
		locale = aLocale;
	}

	/** The day, e.g. "Mar 05, 2024". */
	public String format(Date aDate)
	{
		return formatWith(formatSettingsManager.getDateFormat(), aDate);
	}

	/** The time of day, e.g. "4:30 PM". */
	public String formatTime(Date aDate)
	{
		return formatWith(formatSettingsManager.getTimeFormat(), aDate);
	}

	private String formatWith(String aPattern, Date aDate)
	{
		SimpleDateFormat format = new SimpleDateFormat(aPattern, locale);
		format.setTimeZone(timeZone.getWrappedTimeZone());
		return format.format(aDate);
	}
}
