package com.atlassian.confluence.search.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Confluence's search results: the results of one search, best first.
 */
public class SearchResults
{
	private final List<SearchResult> results;

	public SearchResults(List<SearchResult> aResults)
	{
		results = new ArrayList<SearchResult>(aResults);
	}

	public List<SearchResult> getAll()
	{
		return results;
	}
}
