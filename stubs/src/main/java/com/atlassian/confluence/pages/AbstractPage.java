package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Confluence's page or blog post: content in a space, with attachments and comments.
 */
public abstract class AbstractPage extends ContentEntityObject
{
	private Space space;
	private List<Attachment> attachments = new ArrayList<Attachment>();
	private List<Comment> comments = new ArrayList<Comment>();

	public Space getSpace()
	{
		return space;
	}

	public void setSpace(Space aSpace)
	{
		space = aSpace;
	}

	public String getSpaceKey()
	{
		return space == null ? null : space.getKey();
	}

	public List<Attachment> getAttachments()
	{
		return attachments;
	}

	public List<Comment> getComments()
	{
		return comments;
	}

	/** A title may not be null, hold a control character (a line break...) or start with "$", "~" or "..". */
	public static boolean isValidPageTitle(String aTitle)
	{
		if (aTitle == null || aTitle.startsWith("$") || aTitle.startsWith("~") || aTitle.startsWith(".."))
			return false;
		for (char each : aTitle.toCharArray())
			if (Character.isISOControl(each))
				return false;
		return true;
	}

	/** A title (null counts as empty) may be at most 255 characters long. */
	public static boolean isValidTitleLength(String aTitle)
	{
		return aTitle == null || aTitle.length() <= 255;
	}

	public PageContext toPageContext()
	{
		return new PageContext(this);
	}

	@Override
	public String getUrlPath()
	{
		return "/pages/viewpage.action?pageId=" + getId();
	}

	@Override
	public Object clone()
	{
		AbstractPage copy = (AbstractPage) super.clone();
		copy.attachments = new ArrayList<Attachment>(attachments);
		copy.comments = new ArrayList<Comment>(comments);
		return copy;
	}
}
