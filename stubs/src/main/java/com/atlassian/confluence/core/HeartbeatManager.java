package com.atlassian.confluence.core;

import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's heartbeat manager (bean "heartbeatManager"): which users are working
 * on what (an activity key, such as a content id with a draft type), by the last beat each sent.
 */
public class HeartbeatManager
{
	/** A user counts as active for this long after the last beat. */
	public static final long ACTIVE_MILLIS = 60 * 1000L;

	private final Map<String, Map<String, Beat>> activities = new HashMap<String, Map<String, Beat>>();

	/** Records that the user is active on the key now. */
	public synchronized void startActivity(String anActivityKey, User aUser)
	{
		Map<String, Beat> beats = activities.get(anActivityKey);
		if (beats == null)
		{
			beats = new LinkedHashMap<String, Beat>();
			activities.put(anActivityKey, beats);
		}
		beats.remove(aUser.getName());
		beats.put(aUser.getName(), new Beat(aUser, System.currentTimeMillis()));
	}

	/** Records that the user has left the key. */
	public synchronized void stopActivity(String anActivityKey, User aUser)
	{
		Map<String, Beat> beats = activities.get(anActivityKey);
		if (beats != null && aUser != null)
			beats.remove(aUser.getName());
	}

	/** The users whose last beat on the key is within the last minute, the caller included. */
	public synchronized List<User> getUsersForActivity(String anActivityKey)
	{
		List<User> users = new ArrayList<User>();
		Map<String, Beat> beats = activities.get(anActivityKey);
		if (beats == null)
			return users;
		long since = System.currentTimeMillis() - ACTIVE_MILLIS;
		for (Iterator<Beat> i = beats.values().iterator(); i.hasNext(); )
		{
			Beat beat = i.next();
			if (beat.time < since)
				i.remove();
			else
				users.add(beat.user);
		}
		return users;
	}

	private static class Beat
	{
		final User user;
		final long time;

		Beat(User aUser, long aTime)
		{
			user = aUser;
			time = aTime;
		}
	}
}
