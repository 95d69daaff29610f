package com.atlassian.confluence.search.service;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Confluence's search parameters: the query text and the spaces to search (none
 * means every space).
 */
public class SearchQueryParameters
{
	private final String query;
	private Set<String> spaceKeys = new HashSet<String>();

	public SearchQueryParameters(String aQuery)
	{
		query = aQuery;
	}

	public String getQuery()
	{
		return query;
	}

	public Set<String> getSpaceKeys()
	{
		return spaceKeys;
	}

	public void setSpaceKeys(Set<String> aKeys)
	{
		spaceKeys = aKeys == null ? new HashSet<String>() : aKeys;
	}
}
