package com.atlassian.confluence.user.history;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's user history: the content each user viewed, newest first, each item
 * once. The host records a view each time a user is shown a page or blog post.
 */
public class UserContentHistory
{
	private final Map<String, List<ContentEntityObject>> viewed = new HashMap<String, List<ContentEntityObject>>();

	/** Puts the content at the top of the user's history; views by anonymous users are not kept. */
	public synchronized void recordView(User aUser, ContentEntityObject aContent)
	{
		if (aUser == null || aContent == null)
			return;
		List<ContentEntityObject> contents = viewed.get(aUser.getName());
		if (contents == null)
		{
			contents = new ArrayList<ContentEntityObject>();
			viewed.put(aUser.getName(), contents);
		}
		ContentEntityObject current = aContent.getLatestVersion();
		contents.remove(current);
		contents.add(0, current);
	}

	/** The content the user viewed, newest first; none for an anonymous user. */
	public synchronized List<ContentEntityObject> getHistory(User aUser)
	{
		List<ContentEntityObject> contents = aUser == null ? null : viewed.get(aUser.getName());
		return contents == null ? new ArrayList<ContentEntityObject>() : new ArrayList<ContentEntityObject>(contents);
	}
}
