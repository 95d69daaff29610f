package com.atlassian.renderer.links;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.links.linktypes.PageLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.RenderContext;
import com.atlassian.spring.container.ContainerManager;
import standin.render.StorageFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Atlassian renderer's link resolver: the links of a body, each written as wiki
 * link text ("[Title]" or "[SPACE:Title]"), and the link that such a text names.
 */
public class LinkResolver
{
	private static final Pattern WIKI_LINK = Pattern.compile("(?<!CDATA)\\[[^\\[\\]<>]+\\]");

	/**
	 * The links of a body, in order: those written as wiki link text ("[alias|SPACE:Title]"), then
	 * the page links of storage format (none when it cannot be read).
	 */
	public List<String> extractLinkTextList(String aBody)
	{
		List<String> links = new ArrayList<String>();
		for (Matcher link = WIKI_LINK.matcher(aBody); link.find();)
			links.add(link.group());
		try
		{
			for (StorageFormat.Node node : StorageFormat.elements(StorageFormat.parse(aBody), "ri:page"))
			{
				String spaceKey = node.getAttribute("ri:space-key");
				links.add("[" + (spaceKey == null ? "" : spaceKey + ":") + node.getAttribute("ri:content-title") + "]");
			}
		}
		catch (XhtmlException e)
		{
			return links;
		}
		return links;
	}

	/** The link text without its square brackets. */
	public String removeLinkBrackets(String aLinkText)
	{
		String text = aLinkText.trim();
		if (text.startsWith("["))
			text = text.substring(1);
		if (text.endsWith("]"))
			text = text.substring(0, text.length() - 1);
		return text;
	}

	/**
	 * The link named by wiki link text without its brackets, seen from the content being rendered:
	 * a link to the page, or to the page of that title yet to be created; null for any other link
	 * (a URL, an attachment, an anchor) or a page link without a space.
	 */
	public Link createLink(RenderContext aContext, String aLinkText)
	{
		GenericLinkParser parser = new GenericLinkParser(aLinkText);
		ContentEntityObject entity = aContext instanceof PageContext ? ((PageContext) aContext).getEntity() : null;
		String spaceKey = parser.getSpaceKey() != null ? parser.getSpaceKey()
			: entity instanceof AbstractPage ? ((AbstractPage) entity).getSpaceKey() : null;
		if (parser.isExternal() || parser.getAttachmentName() != null || parser.getDestinationTitle() == null || spaceKey == null)
			return null;
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		return new PageLink(pageManager.getPage(spaceKey, parser.getDestinationTitle()), spaceKey, parser.getDestinationTitle(), parser.getLinkBody());
	}
}
