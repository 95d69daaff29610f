/*
 * Renders the pages of one Zen space through the shared test host and matches their HTML with
 * regular expressions, to check the link, button, image and neighbour macros. The class rule
 * builds the site once for every test in the class. It has a ZEN space with a Book of three
 * sibling parts, a Links page using each macro along with two attachments, and a Mistakes page of
 * broken parameters. A second OTHER space gives the cross-space macros a target. The helpers build
 * storage-format markup, fetch a ZEN page as "user" and look up real page URLs, so the
 * expectations never hard-code an address; ListMacrosTest reuses the markup helpers.
 */
package com.alvolor.macros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.spring.container.ContainerManager;

/**
 * The link, button and image macros in pages of a Zen space, viewed through the host.
 */
public class LinkMacrosTest
{
	/**
	 * As a JUnit class rule, the host is built before the first test and shared by all of them, so
	 * the tests only read the site and never depend on one another's order. OTHER carries the
	 * label team:support and has its own page titled Links, which cross-space-link and
	 * user-specific-link resolve to. dynamic-image-map, gallery-scroller and menu-link are written
	 * out in full because they need a rich-text body, which macro() cannot produce.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme' labels='team:sales'><home title='Zen Home'><![CDATA[<p>home</p>]]></home>"
		+ "<page title='Book'><page title='Part 1'><body><![CDATA[" + macro("page-turners", "") + "]]></body></page>"
		+ "<page title='Part 2'><body><![CDATA[" + macro("next-page", p("class", "big")) + "|" + macro("previous-page", "") + "]]></body></page>"
		+ "<page title='Part 3'><body><![CDATA[" + macro("page-turners", "") + "]]></body></page></page>"
		+ "<page title='Links'><body><![CDATA["
		+ macro("active-button", p("link", "Part 2") + p("text", "Go")) + macro("active-image", p("", "btn") + p("link", "Part 1"))
		+ macro("zen-button", p("image-name", "go") + p("url", "http://example.com/x")) + macro("flexible-link", p("blog", "OTHER"))
		+ macro("dynamic-area", p("", "pic.png") + p("link", "Part 3")) + macro("rotate-images", p("", "pic.png btn.gif"))
		+ "<ac:structured-macro ac:name='dynamic-image-map'><ac:parameter ac:name=''>pic.png</ac:parameter><ac:rich-text-body>"
		+ "<map name='dynamicMapVariableWillReplaceThis'></map></ac:rich-text-body></ac:structured-macro>"
		+ "<ac:structured-macro ac:name='gallery-scroller'><ac:rich-text-body><p>Gallery</p></ac:rich-text-body></ac:structured-macro>"
		+ macro("cross-space-link", p("", "OTHER")) + macro("blog-link", p("", "Their blog") + p("space", "OTHER"))
		+ macro("whole-section-link", p("page", "Part 1")) + macro("user-specific-link", p("space-category", "support") + p("page-title", "Links"))
		+ macro("add-comment-link", "") + macro("rss-feed-link", p("types", "blogpost"))
		+ "<ac:structured-macro ac:name='menu-link'><ac:parameter ac:name=''>NOPE OTHER</ac:parameter><ac:rich-text-body><p><a href='/x'>Menu</a></p></ac:rich-text-body></ac:structured-macro>"
		+ "]]></body><attachment name='btn.gif'>b</attachment><attachment name='pic.png'>p</attachment></page>"
		+ "<page title='Mistakes'><body><![CDATA[" + macro("cross-space-link", p("", "NOPE")) + macro("active-image", p("", "missing"))
		+ macro("zen-button", p("link", "No Such Page")) + macro("active-image", p("image", "lost.png"))
		+ "<ac:structured-macro ac:name='menu-link'><ac:parameter ac:name=''>NOPE</ac:parameter><ac:rich-text-body><p><a href='/x'>Hidden</a></p></ac:rich-text-body></ac:structured-macro>"
		+ macro("user-specific-link", p("space-label", "support") + p("page-title", "Links") + p("link-text", "Support"))
		+ "]]></body></page></space>"
		+ "<space key='OTHER' name='Other' labels='team:support'><home title='Other Home'><![CDATA[<p>other</p>]]></home>"
		+ "<page title='Links'><body><![CDATA[<p>twin</p>]]></body></page></space>");

	/**
	 * Wraps parameter markup that is already built in a structured macro element; an empty string
	 * gives a macro with no parameters, as page-turners and add-comment-link use. The name goes
	 * between single quotes unescaped, so it must not contain a quote.
	 */
	static String macro(String aName, String theParameters)
	{
		return "<ac:structured-macro ac:name='" + aName + "'>" + theParameters + "</ac:structured-macro>";
	}

	/**
	 * An empty name gives the macro's default, unnamed parameter, as in p("", "OTHER") for the
	 * space that cross-space-link targets.
	 */
	static String p(String aName, String aValue)
	{
		return "<ac:parameter ac:name='" + aName + "'>" + aValue + "</ac:parameter>";
	}

	/**
	 * Titles become path segments with spaces turned into '+', so "Part 1" is fetched at
	 * /display/ZEN/Part+1; any status other than 200 fails the calling test before its body is
	 * searched.
	 */
	private static String view(String aTitle) throws Exception
	{
		SiteHost.Answer answer = SITE.get("/display/ZEN/" + aTitle.replace(" ", "+"), "user");
		assertEquals(200, answer.status);
		return answer.body;
	}

	/** The page's address, quoted for a regular expression. */
	static String path(String aSpaceKey, String aTitle)
	{
		// Asks the container's page manager for the page and quotes its URL path, so characters
		// such as '+' or '.' match literally once embedded in the larger expected patterns.
		return Pattern.quote(((PageManager) ContainerManager.getComponent("pageManager")).getPage(aSpaceKey, aTitle).getUrlPath());
	}

	/**
	 * Each expected fragment must match somewhere on the Links page, and no macro there may have
	 * rendered an error block.
	 */
	@Test
	public void eachMacroGivesItsLinkOrImage() throws Exception
	{
		String body = view("Links");
		// The fragments encode rules the macros keep: active-image derives its hover image by
		// putting -hover before the extension (btn.gif becomes btn-hover.gif), and zen-button
		// appends .png to a bare image name and marks an external URL with external-link.
		// flexible-link and blog-link turn a space key into /display/blog-KEY. The
		// dynamic-image-map pattern captures the generated map name and back-references it, so the
		// image's usemap and the rewritten map element must agree.
		String[] expected = {
			"class=\"active-button\" href=\"" + path("ZEN", "Part 2") + "\" title=\"Part 2\".*>Go</span></a>",
			"class=\"active-image\" href=\"" + path("ZEN", "Part 1") + "\"><img src=\"/download/attachments/\\d+/btn.gif\" onmouseover=\"this.src='/download/attachments/\\d+/btn-hover.gif'",
			"class=\"zen-button external-link\" href=\"http://example.com/x\"><img src=\"/download/attachments/\\d+/go.png\"",
			"class=\"flexible-link \" href=\"/display/blog-OTHER\">",
			"class=\"dynamic-area\" href=\"" + path("ZEN", "Part 3") + "\"><img src=\"/download/attachments/\\d+/pic.png\"",
			"class=\"rotate-images\".*<img src=\"/download/attachments/\\d+/pic.png\".*<img src=\"/download/attachments/\\d+/btn.gif\"",
			"usemap=\"#(dynamicMap\\w+)\"/>\\s*<map name='\\1'>",
			"class=\"gallery-scroller\"[^>]*><p>Gallery</p></div>",
			"class=\"cross-space-link\" href=\"" + path("OTHER", "Links") + "\">Links</a>",
			"class=\"blog-link\" href=\"/display/blog-OTHER\">Their blog</a>",
			"class=\"whole-section-link\" href=\"" + path("ZEN", "Part 1") + "\"></a><script>",
			"class=\"user-specific-link\" href=\"" + path("OTHER", "Links") + "\">Links</a>",
			"class=\"add-comment-link\" href=\"/zen/comments/editcomment.action\\?pageId=\\d+\">Add Comment</a>",
			"class=\"rss-feed-link\" href=\"/createrssfeed.action\\?spaces=ZEN&amp;types=blogpost\"",
			"<a data-space-keys='NOPE OTHER' href='/x'>Menu</a>" };
		// The (?s) flag lets '.' cross newlines, and the surrounding .* makes matches() act as a
		// search; the message carries the whole body to show what was rendered.
		for (String each : expected)
			assertTrue(each + " in " + body, body.matches("(?s).*" + each + ".*"));
		assertFalse(body, body.contains("class=\"error\""));
	}

	@Test
	public void neighboursFollowTheSiblingOrderAndStopAtTheEnds() throws Exception
	{
		// Part 1 is Book's first child, so page-turners renders only a next link with a raquo
		// after the title, leaving a space where the previous link would go.
		assertTrue(view("Part 1").matches("(?s).*<div class=\"page-turners\"> <a class=\"next-page\" href=\"" + path("ZEN", "Part 2") + "\">Part 2 &raquo;</a></div>.*"));
		// Used on their own, next-page and previous-page give bare links with no arrows, and the
		// class parameter big is appended to the link's own class.
		assertTrue(view("Part 2").matches("(?s).*<a class=\"next-page big\" href=\"" + path("ZEN", "Part 3") + "\">Part 3</a>\\|"
			+ "<a class=\"previous-page\" href=\"" + path("ZEN", "Part 1") + "\">Part 1</a>.*"));
		// The last sibling mirrors the first: only a previous link with a laquo, followed by the
		// space left for a next link.
		assertTrue(view("Part 3").matches("(?s).*<div class=\"page-turners\"><a class=\"previous-page\" href=\"" + path("ZEN", "Part 2") + "\">&laquo; Part 2</a> </div>.*"));
	}

	/**
	 * Each broken macro on the Mistakes page must render its own message in place rather than
	 * failing the whole page.
	 */
	@Test
	public void mistakesTheCodeChecksGiveTheirErrors() throws Exception
	{
		String body = view("Mistakes");
		assertTrue(body, body.contains("Error rendering macro 'cross-space-link': Specified space key 'NOPE' does not exist."));
		// With no extension in the default parameter, active-image looks for a .gif, so "missing"
		// becomes missing.gif, while the image parameter lost.png is used as written.
		assertTrue(body, body.contains("Error rendering macro 'active-image': Unable to locate specified full image: missing.gif"));
		assertTrue(body, body.contains("Error rendering macro 'active-image': Unable to locate specified full image: lost.png"));
		assertTrue(body, body.contains("Error rendering macro 'zen-button': The button links to a page that is not available 'No Such Page'"));
		// Here menu-link names only the nonexistent NOPE space, so its body is dropped, unlike the
		// Links page, where the readable OTHER keeps it shown.
		assertFalse("a menu link to no readable space is hidden", body.contains("Hidden"));
		// space-label selects OTHER through its team:support label just as space-category does,
		// and link-text replaces the page title as the text; the URL goes in unquoted because this
		// is a plain contains check.
		assertTrue("space-label names the category too", body.contains("class=\"user-specific-link\" href=\"" + ((PageManager) ContainerManager
			.getComponent("pageManager")).getPage("OTHER", "Links").getUrlPath() + "\">Support</a>"));
	}
}
