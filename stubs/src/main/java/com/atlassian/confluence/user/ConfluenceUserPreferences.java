package com.atlassian.confluence.user;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.Locale;

/**
 * Stand-in for Confluence's user preferences: the user's time zone, language and mail choices,
 * read from (and, for the time zone, written to) the user's property set.
 */
public class ConfluenceUserPreferences
{
	public static final String TIME_ZONE = "confluence.user.time.zone";
	public static final String LOCALE = "confluence.user.locale";
	public static final String SHOW_DIFFERENCES_IN_NOTIFICATION_EMAILS = "confluence.user.email.show.diff";
	public static final String NOTIFY_FOR_MY_OWN_ACTIONS = "confluence.user.email.own.actions";

	private final User user;
	private final PropertySet propertySet;

	public ConfluenceUserPreferences(User aUser, PropertySet aPropertySet)
	{
		user = aUser;
		propertySet = aPropertySet;
	}

	/** The user's chosen time zone, or else the site's default time zone. */
	public TimeZone getTimeZone()
	{
		TimeZone chosen = TimeZone.getInstance(propertySet.getString(TIME_ZONE));
		if (chosen != null)
			return chosen;
		return ((SettingsManager) ContainerManager.getComponent("settingsManager")).getGlobalSettings().getTimeZone();
	}

	public void setTimeZone(TimeZone aTimeZone)
	{
		propertySet.setString(TIME_ZONE, aTimeZone.getID());
	}

	/** The user's chosen language (stored as e.g. "de_DE"), or null when none was chosen. */
	public Locale getLocale()
	{
		String value = propertySet.getString(LOCALE);
		if (value == null || value.isEmpty())
			return null;
		String[] parts = value.split("_");
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
	}

	/** Whether notification mails about edits show the changes; yes unless the user said no. */
	public boolean isShowDifferencesInNotificationEmails()
	{
		return !propertySet.exists(SHOW_DIFFERENCES_IN_NOTIFICATION_EMAILS)
			|| propertySet.getBoolean(SHOW_DIFFERENCES_IN_NOTIFICATION_EMAILS);
	}

	/** Whether the user is mailed about changes the user made; no unless the user said yes. */
	public boolean isNotifyForMyOwnActions()
	{
		return propertySet.getBoolean(NOTIFY_FOR_MY_OWN_ACTIONS);
	}

	/** Formats dates in the user's time zone and language with the site's date and time patterns. */
	public DateFormatter getDateFormatter(FormatSettingsManager aFormatSettingsManager, LocaleManager aLocaleManager)
	{
		return new DateFormatter(getTimeZone(), aFormatSettingsManager, aLocaleManager.getLocale(user));
	}
}
