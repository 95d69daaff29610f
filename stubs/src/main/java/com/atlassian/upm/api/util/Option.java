package com.atlassian.upm.api.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for the Universal Plugin Manager's optional value: holds one value or none, and is
 * iterated as a list of zero or one element, as the plug-in reads it.
 */
public final class Option<T> implements Iterable<T>
{
	private final T value;

	private Option(T aValue)
	{
		value = aValue;
	}

	/**
	 * Gives an Option holding the value, or none when the value is null.
	 */
	public static <T> Option<T> option(T aValue)
	{
		return new Option<T>(aValue);
	}

	public static <T> Option<T> none()
	{
		return new Option<T>(null);
	}

	/**
	 * Gives the value; an empty Option has none to give.
	 */
	public T get()
	{
		if (value == null)
		{
			throw new IllegalStateException("No value in an empty Option.");
		}
		return value;
	}

	public Iterator<T> iterator()
	{
		return value == null
			? Collections.<T>emptyIterator()
			: Collections.singleton(value).iterator();
	}
}
