package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's content property manager (bean "contentPropertyManager"): string
 * properties of content, kept in the content's property map.
 */
public class ContentPropertyManager
{
	public String getStringProperty(ContentEntityObject aContent, String aKey)
	{
		return aContent.getProperties().get(aKey);
	}

	/** Sets the property; a null value removes it. */
	public void setStringProperty(ContentEntityObject aContent, String aKey, String aValue)
	{
		if (aValue == null)
			removeProperty(aContent, aKey);
		else
			aContent.getProperties().put(aKey, aValue);
	}

	public void removeProperty(ContentEntityObject aContent, String aKey)
	{
		aContent.getProperties().remove(aKey);
	}
}
