package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's save context: how a save of content is made known (minor edit,
 * notifications, last modifier, events).
 */
public interface SaveContext
{
	/** A minor edit does not notify watchers. */
	boolean isMinorEdit();

	void setMinorEdit(boolean isMinorEdit);

	boolean isSuppressNotifications();

	void setSuppressNotifications(boolean isSuppressNotifications);

	/** Whether the save sets the last modifier and modification date. */
	boolean isUpdateLastModifier();

	/** Whether the save publishes no events. */
	boolean isSuppressEvents();
}
