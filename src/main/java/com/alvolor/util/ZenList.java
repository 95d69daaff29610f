package com.alvolor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A list with a few helpers for joining and stepping through its items. It is left untyped
 * because callers keep strings in it as well as blog posts, users and brand changesets.
 */
public class ZenList extends ArrayList
{
	public ZenList()
	{
		super();
	}

	public ZenList(Collection items)
	{
		super(items);
	}

	/**
	 * super copies the wrapped array, so later changes to the array do not reach the list.
	 */
	public ZenList(Object[] items)
	{
		super(Arrays.asList(items));
	}

	/**
	 * Returns the item that follows the given one, or null when it is the last or not in the
	 * list.
	 */
	public Object after(Object item)
	{
		// indexOf matches with equals and finds the first occurrence, so with duplicates the
		// neighbour of the first one is returned.
		int index = indexOf(item);
		return (index < 0 || index + 1 >= size()) ? null : get(index + 1);
	}

	/**
	 * Returns the item that comes before the given one, or null when it is the first or not in
	 * the list.
	 */
	public Object before(Object item)
	{
		int index = indexOf(item);
		// Both the first item (index 0) and a missing one (-1) give null.
		return (index <= 0) ? null : get(index - 1);
	}

	/**
	 * Adds the item unless the list already holds it.
	 */
	public void ensureContains(Object item)
	{
		// contains scans the whole list, so adding n items this way costs on the order of n
		// squared.
		if (!contains(item))
			add(item);
	}

	/**
	 * Adds each of the items that the list does not hold yet, in their order.
	 */
	public void ensureContains(Collection items)
	{
		for (Object item : items)
			ensureContains(item);
	}

	/**
	 * Returns the first item, or null when the list is empty.
	 */
	public Object first()
	{
		return isEmpty() ? null : get(0);
	}

	/**
	 * Joins the items with a single space, so the text can be split again on whitespace.
	 */
	public String join()
	{
		return join(" ");
	}

	/**
	 * Joins the items' text with the given separator: ["a", "b"] with ", " gives "a, b".
	 */
	public String join(String separator)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < size(); i++)
		{
			if (i > 0)
				text.append(separator);
			// Each item is appended through its toString; a null item shows as "null".
			text.append(get(i));
		}
		return text.toString();
	}

	/**
	 * Returns the last item, or null when the list is empty.
	 */
	public Object last()
	{
		return isEmpty() ? null : get(size() - 1);
	}

	/**
	 * Returns a new list of the items after the given one. A null item, or one not in the list,
	 * gives all the items.
	 */
	public Collection objectsAfter(Object item)
	{
		// A missing item gives index -1, so the copy starts at 0. The last item gives an empty
		// list. The sublist is copied so changes to the result do not reach this list.
		return new ZenList(subList(indexOf(item) + 1, size()));
	}

	/**
	 * Removes every occurrence of each of the given items.
	 */
	public void subtract(Collection items)
	{
		removeAll(items);
	}
}
