package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.renderer.RenderContext;

/**
 * Stand-in for Confluence's conversion context: what a storage-format conversion is for (the
 * content being rendered, the output type and named properties such as "output-device-type").
 */
public interface ConversionContext
{
	/** The content being rendered, or null when the rendering is for no content. */
	ContentEntityObject getEntity();

	RenderContext getPageContext();

	/** The property's value as text, or null when it is not set. */
	String getPropertyAsString(String aName);

	String getOutputType();
}
