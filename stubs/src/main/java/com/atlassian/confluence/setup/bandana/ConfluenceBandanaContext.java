package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's Bandana context: the store of one space (by key) or the global
 * store. A space's store falls back to the global one.
 */
public class ConfluenceBandanaContext implements BandanaContext
{
	public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext();

	private final String spaceKey;

	/** The global context. */
	public ConfluenceBandanaContext()
	{
		this((String) null);
	}

	/** The context of the space, or the global one for a null space. */
	public ConfluenceBandanaContext(Space aSpace)
	{
		this(aSpace == null ? null : aSpace.getKey());
	}

	/** The context of the space key, or the global one for a null key. */
	public ConfluenceBandanaContext(String aSpaceKey)
	{
		spaceKey = aSpaceKey;
	}

	public BandanaContext getParentContext()
	{
		return spaceKey == null ? null : GLOBAL_CONTEXT;
	}

	@Override
	public boolean equals(Object anObject)
	{
		if (!(anObject instanceof ConfluenceBandanaContext))
			return false;
		String otherKey = ((ConfluenceBandanaContext) anObject).spaceKey;
		return spaceKey == null ? otherKey == null : spaceKey.equals(otherKey);
	}

	@Override
	public int hashCode()
	{
		return spaceKey == null ? 0 : spaceKey.hashCode();
	}

	@Override
	public String toString()
	{
		return spaceKey == null ? "global" : "space:" + spaceKey;
	}
}
