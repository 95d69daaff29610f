package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Stand-in for Confluence's draft: a user's unsaved text for a page or blog post, new
 * (page id "0") or existing.
 */
public class Draft extends ContentEntityObject
{
	public static final String CONTENT_TYPE = "draft";
	public static final String NEW = "0";

	private String pageId = NEW;
	private String draftType = Page.CONTENT_TYPE;
	private String draftSpaceKey;
	private int pageVersion;

	@Override
	public String getType()
	{
		return CONTENT_TYPE;
	}

	@Override
	public String getUrlPath()
	{
		return "/pages/resumedraft.action?draftId=" + getId();
	}

	public String getPageId()
	{
		return pageId;
	}

	public void setPageId(String anId)
	{
		pageId = anId;
	}

	public boolean isNewPage()
	{
		return NEW.equals(pageId);
	}

	/** "page" or "blogpost". */
	public String getDraftType()
	{
		return draftType;
	}

	public void setDraftType(String aType)
	{
		draftType = aType;
	}

	public String getDraftSpaceKey()
	{
		return draftSpaceKey;
	}

	public void setDraftSpaceKey(String aKey)
	{
		draftSpaceKey = aKey;
	}

	/** The version of the page the draft was begun from. */
	public int getPageVersion()
	{
		return pageVersion;
	}

	public void setPageVersion(int aVersion)
	{
		pageVersion = aVersion;
	}
}
