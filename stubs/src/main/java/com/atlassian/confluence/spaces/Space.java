package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.Page;

/**
 * Stand-in for Confluence's space: a key, a name, a description and a home page. A personal
 * space's key starts with "~".
 */
public class Space extends ConfluenceEntityObject
{
	private String key;
	private String name;
	private SpaceDescription description;
	private Page homePage;

	public Space()
	{
	}

	public Space(String aKey)
	{
		key = aKey;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String aKey)
	{
		key = aKey;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	public String getDisplayTitle()
	{
		return name;
	}

	public SpaceDescription getDescription()
	{
		return description;
	}

	public void setDescription(SpaceDescription aDescription)
	{
		description = aDescription;
		if (aDescription != null)
			aDescription.setSpace(this);
	}

	public Page getHomePage()
	{
		return homePage;
	}

	public void setHomePage(Page aPage)
	{
		homePage = aPage;
	}

	/**
	 * Judged by the key's "~" prefix, whereas Confluence's Space judges by its space type.
	 */
	public boolean isPersonal()
	{
		return key != null && key.startsWith("~");
	}

	public String getUrlPath()
	{
		return "/display/" + key;
	}

	@Override
	public String toString()
	{
		return "space:" + key;
	}
}
