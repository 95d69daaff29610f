package com.atlassian.renderer.links;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import standin.render.StorageFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Atlassian renderer's link resolver: the page links of a body, each written as
 * wiki link text ("[Title]" or "[SPACE:Title]").
 */
public class LinkResolver
{
	/** The page links of a storage-format body, in order; none when the body cannot be read. */
	public List<String> extractLinkTextList(String aStorageFormat)
	{
		List<String> links = new ArrayList<String>();
		try
		{
			for (StorageFormat.Node node : StorageFormat.elements(StorageFormat.parse(aStorageFormat), "ri:page"))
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
}
