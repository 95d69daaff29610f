package com.atlassian.user.search.page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Atlassian user library's pager over a list: iterates over a copy of the list it
 * was given.
 */
public class DefaultPager<T> implements Pager<T>
{
	private final List<T> items;

	public DefaultPager(List<T> aList)
	{
		items = new ArrayList<T>(aList);
	}

	public Iterator<T> iterator()
	{
		return items.iterator();
	}
}
