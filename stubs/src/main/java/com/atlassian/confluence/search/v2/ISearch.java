package com.atlassian.confluence.search.v2;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Confluence's search definition: the words to find, the spaces to search (none
 * means all) and the slice of results wanted.
 */
public class ISearch
{
	private final String query;
	private final Set<String> spaceKeys;
	private final int startOffset;
	private final int limit;

	public ISearch(String aQuery, Set<String> aSpaceKeys, int aStartOffset, int aLimit)
	{
		query = aQuery;
		spaceKeys = aSpaceKeys == null ? new HashSet<String>() : new HashSet<String>(aSpaceKeys);
		startOffset = aStartOffset;
		limit = aLimit;
	}

	public String getQuery()
	{
		return query;
	}

	public Set<String> getSpaceKeys()
	{
		return spaceKeys;
	}

	public int getStartOffset()
	{
		return startOffset;
	}

	public int getLimit()
	{
		return limit;
	}
}
