package com.atlassian.confluence.velocity;

import org.apache.velocity.context.Context;

/**
 * Stand-in for Confluence's Velocity context helper.
 */
public class ContextUtils
{
	/** Copies every entry of the source context into the target context. */
	public static void putAll(Context aTarget, Context aSource)
	{
		for (Object key : aSource.getKeys())
			aTarget.put((String) key, aSource.get((String) key));
	}
}
