package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.ISearch;

/**
 * Stand-in for Confluence's builder of the usual searches: here only the site search over the
 * titles and bodies of pages and blog posts.
 */
public class PredefinedSearchBuilder
{
	/** A search for the parameters, giving at most aPageSize results from aStartIndex on. */
	public ISearch buildSiteSearch(SearchQueryParameters aParameters, int aStartIndex, int aPageSize)
	{
		return new ISearch(aParameters.getQuery(), aParameters.getSpaceKeys(), aStartIndex, aPageSize);
	}
}
