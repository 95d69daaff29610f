package com.atlassian.confluence.core;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's content entity manager (bean "contentEntityManager"): every stored
 * content object by id (pages, blog posts, comments, attachments, space descriptions) and the
 * old versions of each, in memory. The other content managers store through it.
 */
public class ContentEntityManager
{
	/**
	 * Held only in these maps, so stored content does not outlive the JVM; Confluence keeps it in
	 * its database.
	 */
	private final Map<Long, ContentEntityObject> byId = new LinkedHashMap<Long, ContentEntityObject>();
	/** Old versions, oldest first, by the id of the current version. */
	private final Map<Long, List<ContentEntityObject>> oldVersions = new HashMap<Long, List<ContentEntityObject>>();

	/** The content of that id, current or old version; null when none is stored. */
	public synchronized ContentEntityObject getById(long anId)
	{
		return byId.get(anId);
	}

	/** The current versions of that type, in the order they were first stored. */
	public synchronized <T extends ContentEntityObject> List<T> getAll(Class<T> aType)
	{
		List<T> all = new ArrayList<T>();
		for (ContentEntityObject content : byId.values())
			if (aType.isInstance(content) && content.isLatestVersion())
				all.add(aType.cast(content));
		return all;
	}

	/**
	 * Stores the content. The first save stores it as it is. A later save with the original (a
	 * clone taken before the change) keeps the original as an old version under an id of its own
	 * and gives the content the next version number. Unless the save context says otherwise, the
	 * current user becomes the last modifier, now the modification date.
	 */
	public synchronized void saveContentEntity(ContentEntityObject aContent, ContentEntityObject anOriginal, SaveContext aContext)
	{
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		if (byId.get(aContent.getId()) != aContent)
		{
			if (aContent.getCreator() == null)
				aContent.setCreator(user);
			if (aContent.getLastModifier() == null)
				aContent.setLastModifier(aContent.getCreator());
			byId.put(aContent.getId(), aContent);
			return;
		}
		if (anOriginal != null && anOriginal != aContent)
		{
			anOriginal.newId();
			anOriginal.setOriginalVersion(aContent);
			byId.put(anOriginal.getId(), anOriginal);
			List<ContentEntityObject> versions = oldVersions.get(aContent.getId());
			if (versions == null)
			{
				versions = new ArrayList<ContentEntityObject>();
				oldVersions.put(aContent.getId(), versions);
			}
			versions.add(anOriginal);
			aContent.setVersion(anOriginal.getVersion() + 1);
		}
		if (aContext == null || aContext.isUpdateLastModifier())
		{
			aContent.setLastModifier(user);
			aContent.setLastModificationDate(new Date());
		}
	}

	/** The old versions of the content, oldest first (the current version not included). */
	public synchronized List<ContentEntityObject> getOldVersions(ContentEntityObject aContent)
	{
		List<ContentEntityObject> versions = oldVersions.get(aContent.getLatestVersion().getId());
		return versions == null ? new ArrayList<ContentEntityObject>() : new ArrayList<ContentEntityObject>(versions);
	}

	/** The version of that number of the content (current or old), or null. */
	public synchronized ContentEntityObject getOtherVersion(ContentEntityObject aContent, int aVersion)
	{
		ContentEntityObject current = aContent.getLatestVersion();
		if (current.getVersion() == aVersion)
			return current;
		for (ContentEntityObject old : getOldVersions(current))
			if (old.getVersion() == aVersion)
				return old;
		return null;
	}

	/** Forgets the content and its old versions. */
	public synchronized void removeContentEntity(ContentEntityObject aContent)
	{
		ContentEntityObject current = aContent.getLatestVersion();
		for (ContentEntityObject old : getOldVersions(current))
			byId.remove(old.getId());
		oldVersions.remove(current.getId());
		byId.remove(current.getId());
	}
}
