package com.atlassian.confluence.pages.persistence.dao;

import com.atlassian.confluence.pages.Draft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's draft store (bean "draftDao"): every user's drafts, kept in memory by
 * id in the order they were first saved.
 */
public class DraftDao
{
	private final Map<Long, Draft> drafts = new LinkedHashMap<Long, Draft>();

	/** Every stored draft, as a new list the caller may change. */
	public synchronized List<Draft> findAll()
	{
		return new ArrayList<Draft>(drafts.values());
	}

	/** The draft of that id, or null when there is none. */
	public synchronized Draft getById(long anId)
	{
		return drafts.get(anId);
	}

	/** Stores the draft, or keeps it stored when it already is. */
	public synchronized void save(Draft aDraft)
	{
		drafts.put(aDraft.getId(), aDraft);
	}

	public synchronized void remove(Draft aDraft)
	{
		drafts.remove(aDraft.getId());
	}
}
