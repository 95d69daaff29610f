package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's plain save context. By default a save is a major edit that notifies,
 * updates the last modifier and publishes events; a save that suppresses notifications is minor.
 */
public class DefaultSaveContext implements SaveContext
{
	private boolean minorEdit;
	private boolean suppressNotifications;
	private boolean updateLastModifier = true;
	private boolean suppressEvents;

	public DefaultSaveContext()
	{
	}

	public DefaultSaveContext(boolean isSuppressNotifications, boolean isUpdateLastModifier, boolean isSuppressEvents)
	{
		suppressNotifications = isSuppressNotifications;
		updateLastModifier = isUpdateLastModifier;
		suppressEvents = isSuppressEvents;
	}

	public boolean isMinorEdit()
	{
		return minorEdit || suppressNotifications;
	}

	public void setMinorEdit(boolean isMinorEdit)
	{
		minorEdit = isMinorEdit;
	}

	public boolean isSuppressNotifications()
	{
		return suppressNotifications;
	}

	public void setSuppressNotifications(boolean isSuppressNotifications)
	{
		suppressNotifications = isSuppressNotifications;
	}

	public boolean isUpdateLastModifier()
	{
		return updateLastModifier;
	}

	public boolean isSuppressEvents()
	{
		return suppressEvents;
	}
}
