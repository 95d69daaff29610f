package com.atlassian.confluence.core.datetime;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.util.i18n.Message;

import java.util.Date;

/**
 * Stand-in for Confluence's friendly date formatter: says how long ago a date was, as an i18n
 * message ("a moment ago", "5 minutes ago", "today at 4:30 PM", "yesterday at ...", or the day).
 */
public class FriendlyDateFormatter
{
	private static final long MINUTE = 60L * 1000;
	private static final long DAY = 24L * 60 * MINUTE;

	private final Date now;
	private final DateFormatter dateFormatter;

	public FriendlyDateFormatter(Date aNow, DateFormatter aDateFormatter)
	{
		now = aNow;
		dateFormatter = aDateFormatter;
	}

	/** The message for the date, seen from now; a date in the future is given as its day. */
	public Message getFormatMessage(Date aDate)
	{
		long ago = now.getTime() - aDate.getTime();
		if (ago < 0)
			return new Message("friendly.date.on", new Object[] { dateFormatter.format(aDate) });
		if (ago < MINUTE)
			return new Message("friendly.date.moments.ago", new Object[0]);
		if (ago < 2 * MINUTE)
			return new Message("friendly.date.one.minute.ago", new Object[0]);
		if (ago < 60 * MINUTE)
			return new Message("friendly.date.minutes.ago", new Object[] { Long.valueOf(ago / MINUTE) });
		String day = dateFormatter.format(aDate);
		if (day.equals(dateFormatter.format(now)))
			return new Message("friendly.date.today", new Object[] { dateFormatter.formatTime(aDate) });
		if (day.equals(dateFormatter.format(new Date(now.getTime() - DAY))))
			return new Message("friendly.date.yesterday", new Object[] { dateFormatter.formatTime(aDate) });
		return new Message("friendly.date.on", new Object[] { day });
	}
}
