/*
 * Requests the friendly blog, month, day and attachment URLs of a Zen space through the test host,
 * and checks the blog list they render along with its paging links and month calendar. The class
 * rule creates seven posts spread over two consecutive months, two of them on the same day. It
 * also creates a second space, PLAIN, without the Zen theme, whose paths must not be converted.
 * The blog list shows five posts a page, newest first, and each post's body repeats its name in
 * bold, so a test can tell a rendered body from a title.
 */
package com.alvolor.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;

/**
 * The friendly URLs of a Zen space (its blog, a month or day of it, a page's attachment) and the
 * blog list they lead to, with its paging and month calendar.
 */
public class FriendlyUrlsTest
{
	/**
	 * Post Five and Post Six share a day, which the day view and the older-page split depend on.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme'><home title='Zen Home'><![CDATA[<p>Home body.</p>]]></home>"
		+ "<page title='Files'><attachment name='file.txt'>Hello file.</attachment></page>"
		+ "<page title='C++ Tips'><attachment name='a+b.txt'>Plus file.</attachment></page>"
		+ post("One", "2023-03-03") + post("Two", "2023-03-10") + post("Three", "2023-03-20") + post("Four", "2023-04-02")
		+ post("Five", "2023-04-09") + post("Six", "2023-04-09") + post("Seven", "2023-04-25") + "</space>"
		+ "<space key='PLAIN' name='Plain'/>");

	private static String post(String aTitle, String aDate)
	{
		// Every title gets a "Post " prefix, so a body without "Post " lists no post at all.
		return "<blogpost title='Post " + aTitle + "' date='" + aDate + "'><body><![CDATA[<p>Body <b>" + aTitle + "</b>.</p>]]></body></blogpost>";
	}

	@Test
	public void theBlogShowsTheNewestFiveWithALinkToOlderOnes() throws Exception
	{
		// The space's blog shows the five newest posts, Seven down to Three, with Seven's body,
		// and it has an older link but no newer one.
		String body = SITE.get("/display/blog-ZEN", "user").body;
		assertTrue(body, body.matches("(?s).*Post Seven.*Body <b>Seven</b>.*Post Six.*Post Five.*Post Four.*Post Three.*blog-older.*"));
		assertFalse(body, body.contains("Post Two") || body.contains("blog-newer"));
		Calendar now = Calendar.getInstance();
		// With no month in the path the calendar shows the current month; Calendar counts months
		// from zero, hence the +1.
		assertTrue(body, body.contains((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR) + "\n</caption>"));
		// A blog path with an empty space key must answer with the same page as ZEN's blog.
		assertEquals(body, SITE.get("/display/blog-", "user").body);
	}

	@Test
	public void aMonthShowsItsPostsAndACalendarMarkingTheirDays() throws Exception
	{
		// A month view lists that month's posts newest first and captions its calendar as
		// month/year.
		String body = SITE.get("/display/ZEN/2023/4", "user").body;
		assertTrue(body, body.matches("(?s).*Post Seven.*Post Four.*<caption>.*4/2023.*"));
		// The calendar links back to the earlier month with posts, and it has no next link after
		// the last month with posts.
		assertTrue(body, body.contains("href=\"/display/ZEN/2023/3\"") && !body.contains("blog-calendar-next"));
		for (String day : new String[] { "2", "9", "25" })
			assertTrue(body, body.contains("<td class=\"has-posts\"><a href=\"/display/ZEN/2023/4/" + day + "\">" + day + "</a></td>"));
		// Only days with posts become linked cells; a day without one stays plain.
		assertFalse(body, body.contains("<td class=\"has-posts\"><a href=\"/display/ZEN/2023/4/3\">"));
	}

	@Test
	public void aDayShowsThatDaysPosts() throws Exception
	{
		String body = SITE.get("/display/ZEN/2023/4/9", "user").body;
		// A day view holds just that day's two posts, and it has a newer link because later posts
		// exist.
		assertTrue(body, body.matches("(?s).*blog-newer.*Post Six.*Post Five.*"));
		assertFalse(body, body.contains("Post Seven") || body.contains("Post Four"));
	}

	@Test
	public void theOlderLinkPagesBackAndOffersNewerOnes() throws Exception
	{
		String body = SITE.get("/display/blog-ZEN", "user").body;
		// Extracts the older link's href and unescapes &amp; so the query string can be requested
		// as it is.
		String older = body.replaceAll("(?s).*blog-older\"><a href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		body = SITE.get(older, "user").body;
		// The second page holds the two posts left over after the first five, with a newer link
		// back, and its calendar is that earlier month with a next link.
		assertTrue(body, body.matches("(?s).*blog-newer.*Post Two.*Post One.*<caption>.*3/2023.*blog-calendar-next.*"));
		assertFalse(body, body.contains("Post Three") || body.contains("blog-older"));
	}

	@Test
	public void aMonthBeforeTheFirstPostHasNoPosts() throws Exception
	{
		// A month before any posts shows the empty marker and still links forward to the first
		// month with posts.
		String body = SITE.get("/display/ZEN/2023/2", "user").body;
		assertTrue(body, body.contains("no-blog-posts") && body.contains("href=\"/display/ZEN/2023/3\""));
		assertFalse(body, body.contains("Post "));
	}

	@Test
	public void onlyDatesOfZenSpacesAreConverted() throws Exception
	{
		// An invalid month (13 or 0), a year too early, day 32, a month of the non-Zen PLAIN space
		// and PLAIN's blog are all left unconverted and answer 404.
		for (String path : new String[] { "ZEN/2023/13", "ZEN/2023/0", "ZEN/1969/4", "ZEN/2023/4/32", "PLAIN/2023/4", "blog-PLAIN" })
			assertEquals(path, 404, SITE.get("/display/" + path, "user").status);
	}

	@Test
	public void anAttachmentPathGivesTheFile() throws Exception
	{
		// The path is space key, page title, then file name; a literal + is sent as %2B, while a
		// bare + between words in the title stands for a space.
		assertEquals("Hello file.", SITE.get("/display/attachment/ZEN/Files/file.txt", "user").body);
		assertEquals("Plus file.", SITE.get("/display/attachment/ZEN/C%2B%2B+Tips/a%2Bb.txt", "user").body);
		// A missing file and a missing page each answer 404.
		assertEquals(404, SITE.get("/display/attachment/ZEN/Files/none.txt", "user").status);
		assertEquals(404, SITE.get("/display/attachment/ZEN/Nowhere/file.txt", "user").status);
	}
}
