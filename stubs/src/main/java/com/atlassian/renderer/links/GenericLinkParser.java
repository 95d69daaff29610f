package com.atlassian.renderer.links;

/**
 * Stand-in for the Atlassian renderer's link parser: splits a wiki link text such as
 * "alias|SPACE:Title^file.png#anchor", "SPACE:", "Title" or "alias|http://..." into its parts.
 */
public class GenericLinkParser
{
	private String linkBody;
	private String notLinkBody;
	private String spaceKey;
	private String destinationTitle;
	private String attachmentName;
	private String anchor;

	public GenericLinkParser(String aLinkText)
	{
		String text = aLinkText.trim();
		int bar = text.indexOf('|');
		if (bar >= 0)
		{
			linkBody = blankToNull(text.substring(0, bar));
			text = text.substring(bar + 1).trim();
		}
		notLinkBody = text;
		if (text.contains("://") || text.startsWith("mailto:"))
			return;
		int hash = text.indexOf('#');
		if (hash >= 0)
		{
			anchor = blankToNull(text.substring(hash + 1));
			text = text.substring(0, hash);
		}
		int caret = text.indexOf('^');
		if (caret >= 0)
		{
			attachmentName = blankToNull(text.substring(caret + 1));
			text = text.substring(0, caret);
		}
		int colon = text.indexOf(':');
		if (colon >= 0)
		{
			spaceKey = blankToNull(text.substring(0, colon));
			text = text.substring(colon + 1);
		}
		destinationTitle = blankToNull(text);
	}

	private static String blankToNull(String aText)
	{
		String text = aText.trim();
		return text.isEmpty() ? null : text;
	}

	/** The alias before "|", or null when the link has none. */
	public String getLinkBody()
	{
		return linkBody;
	}

	/** The link itself, without its alias: a URL for an external link. */
	public String getNotLinkBody()
	{
		return notLinkBody;
	}

	/** The space key before ":", or null for a link within the current space. */
	public String getSpaceKey()
	{
		return spaceKey;
	}

	/** The page title, or null when the link names none (a space, an anchor, a URL). */
	public String getDestinationTitle()
	{
		return destinationTitle;
	}

	/** The attachment's file name after "^", or null. */
	public String getAttachmentName()
	{
		return attachmentName;
	}

	/** The anchor after "#", or null. */
	public String getAnchor()
	{
		return anchor;
	}

	/** Whether the link points outside the site (a URL or mail address). */
	public boolean isExternal()
	{
		return notLinkBody.contains("://") || notLinkBody.startsWith("mailto:");
	}
}
