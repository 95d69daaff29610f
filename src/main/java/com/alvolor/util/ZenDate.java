package com.alvolor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for dates.
 */
public class ZenDate
{
	/**
	 * The form in which the blog post editor sends a posting date, e.g. "2024-03-31".
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Parses a date such as "2024-03-31", at midnight in the server's time zone. Null or blank
	 * text gives null, since most requests to the editor carry no date; anything else that is
	 * not a real date in that form fails.
	 */
	public static Date parseDate(String text) throws ParseException
	{
		if (text == null || text.trim().length() == 0)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Non-lenient so that "2024-02-30" fails instead of rolling over into March.
		format.setLenient(false);
		// Trimmed so that a date padded with spaces still parses.
		return format.parse(text.trim());
	}
}
