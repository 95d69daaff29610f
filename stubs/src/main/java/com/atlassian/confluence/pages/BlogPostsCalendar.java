package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for Confluence's blog calendar: one month of a space's blog, with the posts of each
 * day and the nearest posts before and after the month.
 */
public class BlogPostsCalendar
{
	private final Calendar month;
	private final List<BlogPost> posts;
	private final Space space;
	private BlogPost firstPostInNextMonth;
	private BlogPost lastPostInPreviousMonth;

	/** The month holding aDay, with that month's posts of the space. */
	public BlogPostsCalendar(Calendar aDay, List<BlogPost> aPosts, Space aSpace)
	{
		month = Calendar.getInstance();
		month.clear();
		month.set(aDay.get(Calendar.YEAR), aDay.get(Calendar.MONTH), 1);
		posts = aPosts == null ? new ArrayList<BlogPost>() : new ArrayList<BlogPost>(aPosts);
		space = aSpace;
	}

	/** The first day of the month. */
	public Calendar getMonth()
	{
		return (Calendar) month.clone();
	}

	public Space getSpace()
	{
		return space;
	}

	public List<BlogPost> getPosts()
	{
		return posts;
	}

	public int getDaysInMonth()
	{
		return month.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The weekday of the first day (Calendar.SUNDAY = 1 to Calendar.SATURDAY = 7). */
	public int getFirstWeekday()
	{
		return month.get(Calendar.DAY_OF_WEEK);
	}

	/** The posts of that day of the month (1 to getDaysInMonth()). */
	public List<BlogPost> getPostsOnDay(int aDay)
	{
		List<BlogPost> found = new ArrayList<BlogPost>();
		Calendar posted = Calendar.getInstance();
		for (BlogPost post : posts)
		{
			posted.setTime(post.getPostingDate());
			if (posted.get(Calendar.YEAR) == month.get(Calendar.YEAR) && posted.get(Calendar.MONTH) == month.get(Calendar.MONTH)
				&& posted.get(Calendar.DAY_OF_MONTH) == aDay)
				found.add(post);
		}
		return found;
	}

	public boolean hasPostsOnDay(int aDay)
	{
		return !getPostsOnDay(aDay).isEmpty();
	}

	public BlogPost getFirstPostInNextMonth()
	{
		return firstPostInNextMonth;
	}

	public void setFirstPostInNextMonth(BlogPost aPost)
	{
		firstPostInNextMonth = aPost;
	}

	public BlogPost getLastPostInPreviousMonth()
	{
		return lastPostInPreviousMonth;
	}

	public void setLastPostInPreviousMonth(BlogPost aPost)
	{
		lastPostInPreviousMonth = aPost;
	}
}
