package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Confluence's time zone: a java.util.TimeZone known by its ID. Two instances with
 * the same ID are equal.
 */
public class TimeZone
{
	private final java.util.TimeZone timeZone;

	private TimeZone(java.util.TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}

	/**
	 * The zone with that ID (as java.util.TimeZone names them, e.g. "Europe/Paris"), or null for a
	 * null or unknown ID.
	 */
	public static TimeZone getInstance(String id)
	{
		if (id == null || !Arrays.asList(java.util.TimeZone.getAvailableIDs()).contains(id))
		{
			return null;
		}
		return new TimeZone(java.util.TimeZone.getTimeZone(id));
	}

	/**
	 * Every zone Java knows, ordered by offset from UTC, then by ID.
	 */
	public static List<TimeZone> getSortedTimeZones()
	{
		List<TimeZone> zones = new ArrayList<TimeZone>();
		for (String id : java.util.TimeZone.getAvailableIDs())
		{
			zones.add(new TimeZone(java.util.TimeZone.getTimeZone(id)));
		}
		Collections.sort(zones, new Comparator<TimeZone>()
		{
			public int compare(TimeZone a, TimeZone b)
			{
				int byOffset = Integer.compare(a.timeZone.getRawOffset(), b.timeZone.getRawOffset());
				return byOffset != 0 ? byOffset : a.getID().compareTo(b.getID());
			}
		});
		return zones;
	}

	public String getID()
	{
		return timeZone.getID();
	}

	/**
	 * The java.util.TimeZone this one stands for, for formatting dates and captions.
	 */
	public java.util.TimeZone getWrappedTimeZone()
	{
		return timeZone;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof TimeZone && getID().equals(((TimeZone) other).getID());
	}

	@Override
	public int hashCode()
	{
		return getID().hashCode();
	}
}
