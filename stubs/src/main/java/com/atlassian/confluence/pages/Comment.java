package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Confluence's comment: content owned by a page or blog post, maybe a reply.
 */
public class Comment extends ContentEntityObject
{
	public static final String CONTENT_TYPE = "comment";

	private ContentEntityObject owner;
	private Comment parent;
	private List<Comment> children = new ArrayList<Comment>();

	@Override
	public String getType()
	{
		return CONTENT_TYPE;
	}

	@Override
	public String getUrlPath()
	{
		return owner.getUrlPath() + "#comment-" + getId();
	}

	@Override
	public String getTitle()
	{
		return owner == null ? null : "Re: " + owner.getTitle();
	}

	public ContentEntityObject getOwner()
	{
		return owner;
	}

	public void setOwner(ContentEntityObject anOwner)
	{
		owner = anOwner;
	}

	public Comment getParent()
	{
		return parent;
	}

	public void setParent(Comment aParent)
	{
		parent = aParent;
	}

	public List<Comment> getChildren()
	{
		return children;
	}
}
