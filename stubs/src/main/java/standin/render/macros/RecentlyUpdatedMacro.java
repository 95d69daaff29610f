/*
 * Merges the space's pages and blog posts and links those changed most recently, each with its
 * last modifier. Confluence also lists comments and attachments and honours types and labels,
 * which are ignored here.
 */
package standin.render.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's recently-updated macro: the pages and blog posts of the space
 * ("spaces" or "space", else the page's) last changed first, at most "max" (15), each a link with
 * who changed it.
 */
public class RecentlyUpdatedMacro extends HostMacro
{
	public String execute(Map<String, String> aParameters, String aBody, ConversionContext aContext) throws MacroExecutionException
	{
		Space space = space(aParameters, aContext);
		if (space == null)
			throw new MacroExecutionException("No such space");
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		List<AbstractPage> content = new ArrayList<AbstractPage>(pageManager.getPages(space, true));
		content.addAll(pageManager.getBlogPosts(space, true));
		Collections.sort(content, new Comparator<AbstractPage>()
		{
			public int compare(AbstractPage a, AbstractPage b)
			{
				return b.getLastModificationDate().compareTo(a.getLastModificationDate());
			}
		});
		StringBuilder html = new StringBuilder("<div class=\"recently-updated\"><ul>");
		for (AbstractPage page : content.subList(0, Math.min(max(aParameters), content.size())))
			html.append(item(page, page.getLastModifierName() == null ? null : "by " + page.getLastModifierName()));
		return html.append("</ul></div>").toString();
	}
}
