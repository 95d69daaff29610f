package standin.render;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;

/**
 * Stand-in for Confluence's editor renderer (bean "editRenderer"): the stand-in's edit screens
 * edit storage format in a text area, so the editor's format is the storage format itself.
 */
public class EditRenderer implements Renderer
{
	public String render(String aStorageFormat, ConversionContext aContext)
	{
		return aStorageFormat == null ? "" : aStorageFormat;
	}
}
