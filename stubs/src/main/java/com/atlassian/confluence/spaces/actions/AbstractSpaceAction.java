package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's base of the actions about one space: the space is named by the "key"
 * parameter ("spaceKey" is taken too). No key, or an unknown one, gives no space.
 */
public class AbstractSpaceAction extends ConfluenceActionSupport
{
	protected String key;

	public String getKey()
	{
		return key;
	}

	public void setKey(String aKey)
	{
		key = aKey;
	}

	public String getSpaceKey()
	{
		return key;
	}

	public void setSpaceKey(String aKey)
	{
		key = aKey;
	}

	/** The space of the key, or null. */
	public Space getSpace()
	{
		return key == null ? null : spaceManager.getSpace(key);
	}
}
