/*
 * Lists the space's blog posts newest first, each with its posting date. Only the first space key
 * counts, and Confluence's time and label filters are ignored.
 */
package standin.render.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.spring.container.ContainerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's blog-posts macro: the newest posts of the space ("spaces" or
 * "space", else the page's), at most "max" (15), each a link with its date.
 */
public class BlogPostsMacro extends HostMacro
{
	public String execute(Map<String, String> aParameters, String aBody, ConversionContext aContext) throws MacroExecutionException
	{
		Space space = space(aParameters, aContext);
		if (space == null)
			throw new MacroExecutionException("No such space");
		List<BlogPost> posts = new ArrayList<BlogPost>(((PageManager) ContainerManager.getComponent("pageManager")).getBlogPosts(space, true));
		Collections.sort(posts, new Comparator<BlogPost>()
		{
			public int compare(BlogPost a, BlogPost b)
			{
				return b.getPostingDate().compareTo(a.getPostingDate());
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder html = new StringBuilder("<div class=\"blog-posts\"><ul>");
		for (BlogPost post : posts.subList(0, Math.min(max(aParameters), posts.size())))
			html.append(item(post, format.format(post.getPostingDate())));
		return html.append("</ul></div>").toString();
	}
}
