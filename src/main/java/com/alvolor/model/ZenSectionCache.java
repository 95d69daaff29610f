package com.alvolor.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.alvolor.core.Zen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a ZenSection for each version of a page and each draft of it, so the section and the
 * settings it has read are reused until the page changes or the cache is reset.
 */
public class ZenSectionCache
{
	/**
	 * The map is synchronised for single calls only; entries stay until resetCache is called.
	 */
	protected static Map<String, ZenSection> sections = Collections.synchronizedMap(new HashMap<String, ZenSection>());

	public ZenSectionCache()
	{
	}

	/**
	 * Null when nothing is cached for this version and draft.
	 */
	public static ZenSection get(AbstractPage page)
	{
		// A null page looks up the null key, which HashMap allows.
		return sections.get(getKey(page));
	}

	/**
	 * Returns the page's type, id and version, e.g. "page:12345:3", so a new version of the page
	 * gets a new key, followed by the current user's draft of it, e.g. ":draft:678", as sections
	 * are read from that draft. A null page gives null.
	 */
	public static String getKey(AbstractPage page)
	{
		if (page == null)
			return null;
		// Looked up on every get and set, so the same page version gets a different key once the
		// current user has a draft of it.
		Draft draft = Zen.getDraft(page);
		return page.getType() + ":" + page.getIdAsString() + ":" + page.getVersion() + (draft == null ? "" : ":draft:" + draft.getId());
	}

	/**
	 * Drops every cached section.
	 */
	public static void resetCache()
	{
		sections.clear();
	}

	public static void set(AbstractPage page, ZenSection section)
	{
		sections.put(getKey(page), section);
	}
}
