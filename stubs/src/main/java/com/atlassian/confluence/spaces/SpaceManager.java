package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's space manager (bean "spaceManager"): the spaces of the site by key,
 * in the order they were created.
 */
public class SpaceManager
{
	/**
	 * Confluence's SpaceManager is an interface. This stub is a class that keeps spaces only in
	 * this map, so nothing outlives the instance.
	 */
	private final Map<String, Space> spaces = new LinkedHashMap<String, Space>();
	private ContentEntityManager contentEntityManager;
	private PageManager pageManager;

	public void setContentEntityManager(ContentEntityManager aManager)
	{
		contentEntityManager = aManager;
	}

	public void setPageManager(PageManager aManager)
	{
		pageManager = aManager;
	}

	/**
	 * Creates a space with its description and a home page titled "&lt;name&gt; Home", made by the
	 * creator (null for none), without events.
	 */
	public Space createSpace(String aKey, String aName, String aDescription, ConfluenceUser aCreator)
	{
		Space space = new Space(aKey);
		space.setName(aName);
		space.setCreator(aCreator);
		SpaceDescription description = new SpaceDescription();
		description.setBodyAsString(aDescription);
		description.setCreator(aCreator);
		space.setDescription(description);
		contentEntityManager.saveContentEntity(description, null, null);
		Page home = new Page();
		home.setSpace(space);
		home.setTitle(aName + " Home");
		home.setCreator(aCreator);
		pageManager.saveContentEntity(home, null, new DefaultSaveContext(true, true, true));
		space.setHomePage(home);
		saveSpace(space);
		return space;
	}

	/** Stores the space under its key. */
	public synchronized void saveSpace(Space aSpace)
	{
		spaces.put(aSpace.getKey(), aSpace);
	}

	/** The space of that key (ignoring case), or null. */
	public synchronized Space getSpace(String aKey)
	{
		if (aKey == null)
			return null;
		for (Space space : spaces.values())
			if (space.getKey().equalsIgnoreCase(aKey))
				return space;
		return null;
	}

	/** All spaces, in the order they were created. */
	public synchronized List<Space> getAllSpaces()
	{
		return new ArrayList<Space>(spaces.values());
	}

	/** The personal space of the user (key "~" + user name), or null. */
	public Space getPersonalSpace(User aUser)
	{
		return aUser == null ? null : getSpace("~" + aUser.getName());
	}
}
