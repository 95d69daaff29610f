package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.security.ContentPermissionSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's content entity: a titled body in storage format with versions,
 * labels, restrictions and string properties. The current version is the object itself; each
 * older version is a copy whose original version is the current one.
 */
public abstract class ContentEntityObject extends ConfluenceEntityObject implements Cloneable
{
	public static final String CURRENT = "current";
	public static final String DELETED = "deleted";

	private String title;
	private String bodyAsString = "";
	private int version = 1;
	private String versionComment = "";
	private String contentStatus = CURRENT;
	private ContentEntityObject originalVersion;
	private List<Label> labels = new ArrayList<Label>();
	private Map<String, ContentPermissionSet> permissionSets = new HashMap<String, ContentPermissionSet>();
	private Map<String, String> properties = new HashMap<String, String>();

	/** "page", "blogpost", "comment", "attachment", "draft" or "spacedesc". */
	public abstract String getType();

	/** The path below the context path that shows this content. */
	public abstract String getUrlPath();

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String aTitle)
	{
		title = aTitle;
	}

	public String getDisplayTitle()
	{
		return getTitle();
	}

	public String getIdAsString()
	{
		return String.valueOf(getId());
	}

	public String getBodyAsString()
	{
		return bodyAsString;
	}

	public void setBodyAsString(String aBody)
	{
		bodyAsString = aBody == null ? "" : aBody;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int aVersion)
	{
		version = aVersion;
	}

	public String getVersionComment()
	{
		return versionComment;
	}

	public void setVersionComment(String aComment)
	{
		versionComment = aComment;
	}

	public boolean isCurrent()
	{
		return CURRENT.equals(contentStatus);
	}

	public boolean isDeleted()
	{
		return DELETED.equals(contentStatus);
	}

	public void trash()
	{
		contentStatus = DELETED;
	}

	public void restore()
	{
		contentStatus = CURRENT;
	}

	/** The current version this one is an old version of, or null when this is current. */
	public ContentEntityObject getOriginalVersion()
	{
		return originalVersion;
	}

	public void setOriginalVersion(ContentEntityObject aContent)
	{
		originalVersion = aContent;
	}

	public boolean isLatestVersion()
	{
		return originalVersion == null;
	}

	public ContentEntityObject getLatestVersion()
	{
		return originalVersion == null ? this : originalVersion;
	}

	public List<Label> getLabels()
	{
		return labels;
	}

	/** The restrictions of one kind ("View" or "Edit"), or null when there are none. */
	public ContentPermissionSet getContentPermissionSet(String aType)
	{
		return permissionSets.get(aType);
	}

	public void setContentPermissionSet(String aType, ContentPermissionSet aSet)
	{
		if (aSet == null)
			permissionSets.remove(aType);
		else
			permissionSets.put(aType, aSet);
	}

	/** String properties kept with the content (Confluence's content properties). */
	public Map<String, String> getProperties()
	{
		return properties;
	}

	/** A copy for an old version: same id and values, its own label list. */
	@Override
	public Object clone()
	{
		try
		{
			ContentEntityObject copy = (ContentEntityObject) super.clone();
			copy.labels = new ArrayList<Label>(labels);
			copy.properties = new HashMap<String, String>(properties);
			copy.permissionSets = new HashMap<String, ContentPermissionSet>(permissionSets);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return getType() + ":" + getId() + ":" + title;
	}
}
