package com.atlassian.confluence.user;

import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.atlassian.user.impl.DefaultGroup;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for Confluence's user accessor (bean "userAccessor"): the site's users with their
 * passwords, the groups and their members, deactivated users, and each user's property set and
 * preferences, all kept in memory.
 */
public class UserAccessor
{
	/**
	 * Confluence's UserAccessor is an interface. This stub is a class that keeps users, passwords,
	 * groups and property sets only in these maps, so nothing outlives the instance.
	 */
	private final Map<String, ConfluenceUser> users = new TreeMap<String, ConfluenceUser>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Set<String>> members = new TreeMap<String, Set<String>>();
	private final Set<String> deactivated = new HashSet<String>();
	private final Map<String, PropertySet> propertySets = new HashMap<String, PropertySet>();

	/**
	 * Creates a user who logs in with that password. A name that is taken is refused with an
	 * IllegalArgumentException.
	 */
	public synchronized ConfluenceUser createUser(String aName, String aFullName, String anEmail, String aPassword)
	{
		if (users.containsKey(aName))
			throw new IllegalArgumentException("A user named " + aName + " already exists");
		ConfluenceUser user = new ConfluenceUserImpl(aName, aFullName, anEmail);
		users.put(aName, user);
		passwords.put(aName, aPassword);
		return user;
	}

	/** The user of that name, or null when there is none. */
	public synchronized ConfluenceUser getUser(String aName)
	{
		return aName == null ? null : users.get(aName);
	}

	/** Every user's name, in alphabetical order. */
	public synchronized List<String> getUserNames()
	{
		return new ArrayList<String>(users.keySet());
	}

	public synchronized void alterPassword(User aUser, String aPassword)
	{
		passwords.put(aUser.getName(), aPassword);
	}

	/** True when the user exists, is not deactivated and that is the password. */
	public synchronized boolean authenticate(String aName, String aPassword)
	{
		return users.containsKey(aName) && !deactivated.contains(aName) && passwords.get(aName) != null
			&& passwords.get(aName).equals(aPassword);
	}

	public synchronized boolean isDeactivated(User aUser)
	{
		return deactivated.contains(aUser.getName());
	}

	/** Creates the group if there is none of that name yet, and returns it. */
	public synchronized Group createGroup(String aName)
	{
		if (!members.containsKey(aName))
			members.put(aName, new TreeSet<String>());
		return new DefaultGroup(aName);
	}

	/** The group of that name, or null when there is none. */
	public synchronized Group getGroup(String aName)
	{
		return members.containsKey(aName) ? new DefaultGroup(aName) : null;
	}

	/** Makes the user a member of the group, creating the group if it does not exist yet. */
	public synchronized void addMembership(String aGroupName, String aUserName)
	{
		createGroup(aGroupName);
		members.get(aGroupName).add(aUserName);
	}

	public synchronized void removeMembership(String aGroupName, String aUserName)
	{
		if (members.containsKey(aGroupName))
			members.get(aGroupName).remove(aUserName);
	}

	public synchronized boolean hasMembership(String aGroupName, String aUserName)
	{
		return members.containsKey(aGroupName) && members.get(aGroupName).contains(aUserName);
	}

	/** The names of the group's members in alphabetical order; none for an unknown group. */
	public synchronized List<String> getMemberNames(String aGroupName)
	{
		return members.containsKey(aGroupName) ? new ArrayList<String>(members.get(aGroupName)) : new ArrayList<String>();
	}

	/** The user's own property set, made empty on first use and kept from then on. */
	public synchronized PropertySet getPropertySet(User aUser)
	{
		PropertySet propertySet = propertySets.get(aUser.getName());
		if (propertySet == null)
		{
			propertySet = new MemoryPropertySet();
			propertySet.init(null, null);
			propertySets.put(aUser.getName(), propertySet);
		}
		return propertySet;
	}

	/**
	 * The user's preferences, read from the user's property set. An anonymous user (null) gets the
	 * defaults, over an empty set that is not kept.
	 */
	public ConfluenceUserPreferences getConfluenceUserPreferences(User aUser)
	{
		if (aUser != null)
			return new ConfluenceUserPreferences(aUser, getPropertySet(aUser));
		PropertySet empty = new MemoryPropertySet();
		empty.init(null, null);
		return new ConfluenceUserPreferences(null, empty);
	}
}
