package com.atlassian.confluence.content.render.xhtml;

/**
 * Stand-in for Confluence's storage-format renderer: turns a storage-format text into another
 * format (view HTML or the editor's format) for a conversion context.
 */
public interface Renderer
{
	String render(String aStorageFormat, ConversionContext aContext);
}
