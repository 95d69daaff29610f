package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.RenderContext;

/**
 * Stand-in for Confluence's conversion context built from a render context: the entity is the
 * page context's content. The stand-in has no mobile view, so "output-device-type" is always
 * "desktop".
 */
public class DefaultConversionContext implements ConversionContext
{
	private final RenderContext renderContext;

	public DefaultConversionContext(RenderContext aRenderContext)
	{
		renderContext = aRenderContext;
	}

	public ContentEntityObject getEntity()
	{
		return renderContext instanceof PageContext ? ((PageContext) renderContext).getEntity() : null;
	}

	public RenderContext getPageContext()
	{
		return renderContext;
	}

	public String getPropertyAsString(String aName)
	{
		return "output-device-type".equals(aName) ? "desktop" : null;
	}

	public String getOutputType()
	{
		return renderContext.getOutputType();
	}
}
