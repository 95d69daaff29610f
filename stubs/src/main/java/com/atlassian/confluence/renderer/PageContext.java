package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Stand-in for Confluence's render context of a page: the content being rendered.
 */
public class PageContext extends com.atlassian.renderer.RenderContext
{
	private final ContentEntityObject entity;

	public PageContext(ContentEntityObject anEntity)
	{
		entity = anEntity;
	}

	public ContentEntityObject getEntity()
	{
		return entity;
	}
}
