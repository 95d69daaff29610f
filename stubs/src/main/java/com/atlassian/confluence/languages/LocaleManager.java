package com.atlassian.confluence.languages;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;

import java.util.Locale;

/**
 * Stand-in for Confluence's locale manager (bean "localeManager"): a user's language is the one
 * the user chose, or else the site's, English.
 */
public class LocaleManager
{
	private UserAccessor userAccessor;

	public void setUserAccessor(UserAccessor anAccessor)
	{
		userAccessor = anAccessor;
	}

	/** The user's language; English for an anonymous user (null) or one who chose none. */
	public Locale getLocale(User aUser)
	{
		Locale chosen = aUser == null ? null : userAccessor.getConfluenceUserPreferences(aUser).getLocale();
		// Fixed here; Confluence falls back to the site's configured default.
		return chosen != null ? chosen : Locale.ENGLISH;
	}
}
