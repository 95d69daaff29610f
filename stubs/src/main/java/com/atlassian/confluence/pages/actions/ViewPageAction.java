package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.BlogPost;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Confluence's action that shows a page or blog post (execute answers "success"),
 * with the neighbouring months' posts that a blog calendar links to.
 */
public class ViewPageAction extends AbstractPageAction
{
	/** The space's oldest post dated in a month after the given day's month, or null. */
	public BlogPost getFirstPostInNextMonth(Calendar aDay)
	{
		Date nextMonth = monthStart(aDay, 1);
		BlogPost found = null;
		for (BlogPost post : pageManager.getBlogPosts(getSpace(), true))
			if (!post.getPostingDate().before(nextMonth) && (found == null || post.getPostingDate().before(found.getPostingDate())))
				found = post;
		return found;
	}

	/** The space's newest post dated in a month before the given day's month, or null. */
	public BlogPost getLastPostInPreviousMonth(Calendar aDay)
	{
		Date thisMonth = monthStart(aDay, 0);
		BlogPost found = null;
		for (BlogPost post : pageManager.getBlogPosts(getSpace(), true))
			if (post.getPostingDate().before(thisMonth) && (found == null || post.getPostingDate().after(found.getPostingDate())))
				found = post;
		return found;
	}

	/** The first instant of the day's month, moved on by that many months. */
	private static Date monthStart(Calendar aDay, int aMonths)
	{
		Calendar start = (Calendar) aDay.clone();
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		start.add(Calendar.MONTH, aMonths);
		return start.getTime();
	}
}
