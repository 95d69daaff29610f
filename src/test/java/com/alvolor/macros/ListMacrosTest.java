/*
 * Renders the list and navigation macros of a Zen space through the test host and checks their
 * HTML, including how each respects view permissions and who is viewing. The class rule builds ZEN
 * with a Book tree three levels deep, a Lists page holding every macro and a Deep page with a
 * deeper page tree. It adds OTHER, THIRD and a personal space with two blog posts. Before any
 * test, restrict makes Hidden viewable by admin alone. Expected links are built from pages looked
 * up in the page manager. The Lists page is fetched for a named user or with no user, and the page
 * tree's branch action and the live search action are also called directly.
 */
package com.alvolor.macros;

import static com.alvolor.macros.LinkMacrosTest.macro;
import static com.alvolor.macros.LinkMacrosTest.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.spring.container.ContainerManager;

/**
 * The list and navigation macros in pages of a Zen space, viewed through the host, with the
 * page tree's branch action and the live search across spaces.
 */
public class ListMacrosTest
{
	/**
	 * The markup decides what each macro should show: Alpha is labelled star and is a favourite of
	 * user, Lists is a favourite of admin only, and OTHER is the one space labelled archive. bob
	 * has no blog posts, so the team blog summary covers both a user with posts and one without.
	 * The link-list body mixes bracketed wiki links with editor ac:link elements. It names an
	 * existing page, OTHER's home under the alias Far, the restricted Hidden, the unwritten To
	 * Write and an external URL.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<user name='bob' fullName='Bob Blogless' password='bob'/>"
		+ "<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme'><home title='Zen Home'><![CDATA[<p>home</p>]]></home>"
		+ "<page title='Book'><page title='Alpha' favourites='user' labels='star'><page title='Inner'><page title='Innermost'/></page></page>"
		+ "<page title='Beta'/><page title='Hidden'/></page>"
		+ "<page title='Lists' favourites='admin'><body><![CDATA["
		+ macro("page-tree", p("root", "Book")) + macro("simple-children", p("", "Book") + p("labels", "star"))
		+ macro("simple-favorites", "") + macro("simple-space-list", p("filter", "label") + p("labels", "archive"))
		+ macro("attachments-list", "") + macro("attachments-flex", "") + macro("team-blog-summary", p("users", "user bob"))
		+ "<ac:structured-macro ac:name='link-list'><ac:rich-text-body><p>[Beta]</p><p>[Far|OTHER:Other Home]</p><p>[Hidden]</p>"
		+ "<p>[To Write]</p><p>[http://example.com]</p><p><ac:link><ri:page ri:content-title='Alpha'/></ac:link> <ac:link><ri:page ri:space-key='OTHER' "
		+ "ri:content-title='Other Home'/></ac:link> <ac:link><ri:page ri:content-title='Hidden'/></ac:link></p></ac:rich-text-body></ac:structured-macro>"
		+ macro("live-search-multi-space", p("spaceKeys", "ZEN, OTHER")) + "]]></body><attachment name='notes.txt'>notes</attachment></page>"
		+ "<page title='Deep'><body><![CDATA[" + macro("page-tree", p("root", "Book") + p("depth", "3") + p("showRoot", "true")) + "]]></body></page>"
		+ "<page title='Apple Pie'><body><![CDATA[<p>fruit</p>]]></body></page></space>"
		+ "<space key='OTHER' name='Other' labels='archive'><home title='Other Home'><![CDATA[<p>an apple a day</p>]]></home></space>"
		+ "<space key='THIRD' name='Third'><home title='Third Home'><![CDATA[<p>apple</p>]]></home></space>"
		+ "<space key='~user' name='Ulla'><home title='Ulla Home'><![CDATA[<p>me</p>]]></home>"
		+ "<blogpost title='Old Post' date='2023-01-01' creator='user'/><blogpost title='New Post' date='2024-01-01' creator='user'/></space>");

	/** "Hidden" may be viewed by the administrator only. */
	@BeforeClass
	public static void restrict()
	{
		// A View permission set naming one user restricts the page to that user; JUnit applies the
		// class rule around this method, so the site and the page already exist here.
		ContentPermissionSet view = new ContentPermissionSet("View");
		view.getUserNames().add("admin");
		page("ZEN", "Hidden").setContentPermissionSet("View", view);
	}

	private static Page page(String aSpaceKey, String aTitle)
	{
		return ((PageManager) ContainerManager.getComponent("pageManager")).getPage(aSpaceKey, aTitle);
	}

	/** The link to the page, quoted for a regular expression. */
	private static String link(String aSpaceKey, String aTitle)
	{
		// Builds the exact anchor a macro renders for a page, with the title as text, and quotes
		// it; callers that need other text, such as the Far alias, swap the title inside the
		// quoted string, which stays literal.
		return Pattern.quote("<a href=\"" + page(aSpaceKey, aTitle).getUrlPath() + "\">" + aTitle + "</a>");
	}

	private static String lists(String aUser) throws Exception
	{
		// A null user fetches the page with no user, which lets the link-list test compare what a
		// visitor without an account sees.
		SiteHost.Answer answer = SITE.get("/display/ZEN/Lists", aUser);
		assertEquals(200, answer.status);
		return answer.body;
	}

	@Test
	public void eachMacroListsItsPagesSpacesAndFiles() throws Exception
	{
		String body = lists("user");
		// The page tree shows Book's children that user may view, Alpha and Beta but not Hidden;
		// Alpha has children, so it gets a '+' link to the branch action, and childless Beta gets
		// none. simple-children filtered by star keeps Alpha only, simple-favorites shows user's
		// favourite Alpha and not admin's Lists, and simple-space-list with the archive label
		// lists OTHER. The live search form joins the comma-separated spaceKeys into a
		// space-separated where value.
		String[] expected = {
			"class=\"page-tree\">\\s*<ul>\\s*<li>" + link("ZEN", "Alpha") + "\\s*<a class=\"page-tree-more\" href=\"/zen/page/pagetree.action\\?pageId="
				+ page("ZEN", "Alpha").getId() + "\"[^>]*>\\+</a>\\s*</li>\\s*<li>" + link("ZEN", "Beta") + "\\s*</li>\\s*</ul>",
			"class=\"simple-children\"><ul>\\s*<li>" + link("ZEN", "Alpha") + "\\s*</li>\\s*</ul>",
			"class=\"simple-favorites\">\\s*<li>" + link("ZEN", "Alpha") + "</li>\\s*</ul>",
			"class=\"simple-space-list\">\\s*<li><a href=\"/display/OTHER\">Other</a></li>\\s*</ul>",
			"class=\"attachments-list\"><a href=\"/download/attachments/\\d+/notes.txt\">notes.txt</a></span>",
			"class=\"attachments-flex\"><div class=\"attachments\"><ul><li><a href=\"/download/attachments/\\d+/notes.txt\">",
			"class=\"team-blog-summary\">\\s*<li>Bob Blogless has no blog posts.</li>\\s*<li>" + "<a href=\"/pages/viewpage.action\\?pageId=\\d+\">New Post</a> by Ulla User</li>",
			"<form class=\"livesearch\" method=\"get\" action=\"/zen/search/livesearch.action\">\\s*<input type=\"hidden\" name=\"where\" value=\"ZEN OTHER\"/>" };
		// Every fragment must match somewhere in the body; the failure message names the fragment
		// and shows the body.
		for (String each : expected)
			assertTrue(each + " in " + body, body.matches("(?s).*" + each + ".*"));
	}

	@Test
	public void theBranchActionReturnsTheSubTreeAPageTreeLoads() throws Exception
	{
		// Alpha's branch is a bare list fragment, matched whole without a surrounding .*, holding
		// Inner with its own '+' link because Innermost lies below it.
		SiteHost.Answer branch = SITE.get("/zen/page/pagetree.action?pageId=" + page("ZEN", "Alpha").getId(), "user");
		assertTrue(branch.body, branch.body.matches("(?s)\\s*<ul>\\s*<li>" + link("ZEN", "Inner") + "\\s*<a class=\"page-tree-more\" href=\"/zen/page/pagetree.action\\?pageId="
			+ page("ZEN", "Inner").getId() + "\"[^>]*>\\+</a>\\s*</li>\\s*</ul>\\s*"));
		// Asking for the branch of a page user may not view is refused with 403 rather than
		// answered with an empty list.
		assertEquals(403, SITE.get("/zen/page/pagetree.action?pageId=" + page("ZEN", "Hidden").getId(), "user").status);
		// As admin, the Deep tree with depth 3 and showRoot renders Book as a root link and nests
		// Alpha, Inner and Innermost fully expanded, with Hidden shown to its one permitted
		// viewer.
		String deep = SITE.get("/display/ZEN/Deep", "admin").body;
		assertTrue(deep, deep.matches("(?s).*class=\"page-tree\">\\s*<a class=\"page-tree-root\"[^>]*>Book</a><ul>\\s*<li>" + link("ZEN", "Alpha") + "\\s*<ul>\\s*<li>"
			+ link("ZEN", "Inner") + "\\s*<ul>\\s*<li>" + link("ZEN", "Innermost") + "\\s*</li>\\s*</ul>.*" + link("ZEN", "Hidden") + ".*"));
	}

	@Test
	public void theLinkListKeepsTheLinksTheUserMayViewOrCreate() throws Exception
	{
		// The same checks run once for a logged-in user and once for a request with no user.
		String[] users = { "user", null };
		for (String user : users)
		{
			String body = lists(user);
			// Cuts the body from the link-list's opening tag up to the first </ul> after it, so
			// the assertions see only that macro's list.
			String list = body.substring(body.indexOf("<ul class=\"link-list\">"), body.indexOf("</ul>", body.indexOf("<ul class=\"link-list\">")));
			// [Far|OTHER:Other Home] renders OTHER's home page with Far as its text, so the
			// expected anchor is the helper's anchor with the text swapped.
			assertTrue(list, list.matches("(?s).*" + link("ZEN", "Beta") + ".*" + link("OTHER", "Other Home").replace(">Other Home<", ">Far<") + ".*"));
			// The page the viewer may not see and the external URL are both left out of the list.
			assertFalse(list, list.contains("Hidden") || list.contains("example.com"));
			// A link to a missing page becomes a create-page link in ZEN with the title
			// URL-encoded, but only when there is a user; for the request without one it must be
			// absent.
			assertEquals(list, user != null, list.contains("<a href=\"/pages/createpage.action?spaceKey=ZEN&amp;title=To+Write\">To Write</a>"));
		}
	}

	@Test
	public void theLinkListListsTheBodysEditorLinks() throws Exception
	{
		// The editor links in the body appear as ordinary anchors in body order, Alpha before
		// OTHER's home.
		String body = lists("user");
		String list = body.substring(body.indexOf("<ul class=\"link-list\">"), body.indexOf("</ul>", body.indexOf("<ul class=\"link-list\">")));
		assertTrue(list, list.matches("(?s).*" + link("ZEN", "Alpha") + ".*" + link("OTHER", "Other Home") + ".*"));
	}

	@Test
	public void theLiveSearchFindsPagesOfTheNamedSpacesOnly() throws Exception
	{
		// The query covers ZEN and OTHER only, so THIRD's home page, which also contains apple,
		// must not be among the exactly two results; each hit is followed by its space's name.
		String body = SITE.get("/zen/search/livesearch.action?where=ZEN+OTHER&queryString=apple", "user").body;
		assertTrue(body, body.matches("(?s).*<ul class=\"search-results\">\\s*<li>" + link("ZEN", "Apple Pie") + " <span class=\"space\">Zen</span></li>\\s*<li>"
			+ link("OTHER", "Other Home") + " <span class=\"space\">Other</span></li>\\s*</ul>.*"));
		// A query with no hits gives a message quoting the query, and the search also answers a
		// request with no user.
		assertTrue(body, SITE.get("/zen/search/livesearch.action?where=ZEN&queryString=pear", null).body.contains("No pages match 'pear'."));
	}
}
