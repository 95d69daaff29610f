package standin.render.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.ContainerManager;
import standin.render.StorageFormat;
import standin.render.ViewRenderer;

import java.util.Map;

/**
 * Stand-in for what Confluence's own macros share: no body, block output, and the helpers the
 * host's few macros use.
 */
abstract class HostMacro implements Macro
{
	public BodyType getBodyType()
	{
		return BodyType.NONE;
	}

	public OutputType getOutputType()
	{
		return OutputType.BLOCK;
	}

	/** The page or blog post being rendered, or null. */
	static AbstractPage page(ConversionContext aContext)
	{
		return aContext.getEntity() instanceof AbstractPage ? (AbstractPage) aContext.getEntity() : null;
	}

	/** The space named by "spaces" or "space" (the first key of a list), else the page's space. */
	static Space space(Map<String, String> aParameters, ConversionContext aContext)
	{
		String key = aParameters.get("spaces") != null ? aParameters.get("spaces") : aParameters.get("space");
		// Only the first listed key counts, and "@all" gives the page's space, where Confluence
		// uses every key and all spaces.
		if (key != null && !key.trim().isEmpty() && !key.trim().startsWith("@"))
			return ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace(key.trim().split("[\\s,]+")[0]);
		return page(aContext) == null ? null : page(aContext).getSpace();
	}

	/** The "max" parameter, or 15 when it is not a number. */
	static int max(Map<String, String> aParameters)
	{
		try
		{
			return Integer.parseInt(aParameters.get("max").trim());
		}
		catch (RuntimeException e)
		{
			return 15;
		}
	}

	/** A list item linking to the content. */
	static String item(ContentEntityObject aContent, String anExtra)
	{
		return "<li><a href=\"" + StorageFormat.escape(ViewRenderer.contextPath() + aContent.getUrlPath()) + "\">" + StorageFormat.escape(aContent.getTitle()) + "</a>"
				+ (anExtra == null ? "" : " <span class=\"details\">" + StorageFormat.escape(anExtra) + "</span>") + "</li>";
	}
}
