package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Confluence's base of the page editor's actions: the title and the editor's content
 * ("wysiwygContent"). The stand-in's editor edits storage format as it is, so the editor format and
 * the storage format are the same text.
 */
public class AbstractCreateAndEditPageAction extends AbstractPageAwareAction
{
	protected String wysiwygContent;
	private String title;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String aTitle)
	{
		title = aTitle;
	}

	public String getWysiwygContent()
	{
		return wysiwygContent;
	}

	public void setWysiwygContent(String aContent)
	{
		wysiwygContent = aContent;
	}

	/** Storage-format content as the editor shows it. */
	public String getEditorFormattedContent(String aStorageFormat)
	{
		return aStorageFormat;
	}

	/** The editor's content in storage format. */
	public String getStorageFormat() throws XhtmlException
	{
		return getWysiwygContent();
	}

	/**
	 * The current page (or, for a blog post, the post of the same day) of that title in the space,
	 * or null.
	 */
	protected AbstractPage findByTitle(String aType, String aSpaceKey, String aTitle, Date aDay)
	{
		if (!BlogPost.CONTENT_TYPE.equals(aType))
			return pageManager.getPage(aSpaceKey, aTitle);
		Calendar day = Calendar.getInstance();
		day.setTime(aDay);
		return pageManager.getBlogPost(aSpaceKey, aTitle, day);
	}
}
