package com.atlassian.bandana;

/**
 * Stand-in for the Bandana settings library's context: a store of values (Confluence's are one
 * per space plus the global one), which may fall back to a parent context.
 */
public interface BandanaContext
{
	/** The context whose values stand in for missing ones, or null. */
	BandanaContext getParentContext();
}
