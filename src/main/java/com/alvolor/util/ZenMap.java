package com.alvolor.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers for maps.
 */
public class ZenMap
{
	/**
	 * Compares two maps by their entries. Two nulls are equal; a null and a map are not.
	 */
	public static boolean equal(Map map1, Map map2)
	{
		return (map1 == null) ? map2 == null : map1.equals(map2);
	}

	/**
	 * Removes, in place, every entry whose value is null or only whitespace.
	 */
	public static void removeBlanks(Map map)
	{
		// Entries are dropped through the iterator so the loop avoids a
		// ConcurrentModificationException. Any value whose text trims to nothing counts as blank.
		Iterator entries = map.entrySet().iterator();
		while (entries.hasNext())
		{
			Object value = ((Map.Entry) entries.next()).getValue();
			if (value == null || value.toString().trim().length() == 0)
				entries.remove();
		}
	}
}
