/*
 * Links each heading of the stored page body within the level range to its anchor, in one flat
 * list. Confluence's toc nests entries by level and honours include, exclude and style, which are
 * ignored here.
 */
package standin.render.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import standin.render.StorageFormat;
import standin.render.ViewRenderer;

import java.util.Map;

/**
 * Stand-in for Confluence's toc macro: the headings of the page (levels "minLevel" to
 * "maxLevel", 1 to 6 by default), each a link to the heading's anchor.
 */
public class TocMacro extends HostMacro
{
	public String execute(Map<String, String> aParameters, String aBody, ConversionContext aContext) throws MacroExecutionException
	{
		AbstractPage page = page(aContext);
		if (page == null || page.getBodyAsString() == null)
			return "";
		int minLevel = level(aParameters.get("minLevel"), 1);
		int maxLevel = level(aParameters.get("maxLevel"), 6);
		StringBuilder html = new StringBuilder("<div class=\"toc\"><ul>");
		try
		{
			for (StorageFormat.Node heading : StorageFormat.headings(StorageFormat.parse(page.getBodyAsString())))
			{
				int level = heading.getName().charAt(1) - '0';
				if (level < minLevel || level > maxLevel)
					continue;
				String text = StorageFormat.textOf(heading);
				html.append("<li class=\"toc-h").append(level).append("\"><a href=\"#").append(StorageFormat.escape(ViewRenderer.anchorId(page.getTitle(), text)))
						.append("\">").append(StorageFormat.escape(text)).append("</a></li>");
			}
		}
		catch (XhtmlException e)
		{
			throw new MacroExecutionException(e.getMessage(), e);
		}
		return html.append("</ul></div>").toString();
	}

	private static int level(String aValue, int aDefault)
	{
		return aValue != null && aValue.trim().matches("[1-6]") ? Integer.parseInt(aValue.trim()) : aDefault;
	}
}
