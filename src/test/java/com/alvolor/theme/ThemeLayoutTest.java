/*
 * Checks how the Zen theme lays out pages, against one site host shared by every test in the
 * class. The fixture builds four spaces: ZEN with its menu, footer, left and master pages; OTHER
 * with only a left page; BRAND, which is empty; and PLAIN, which has no theme. Pages are fetched
 * as different users and their HTML is matched, and a page's colours are read from the CSS bundle
 * it links. State set in one test stays for the others. The menu test changes OTHER's menu, and
 * the brand test restores BRAND and deletes its files in a finally block.
 */
package com.alvolor.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.SiteHost;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.spring.container.ContainerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * A page of a Zen space comes in the theme's layout: its section pages and columns around the
 * body, styled in its brand's colours, and the menus of web items as their conditions allow.
 */
public class ThemeLayoutTest
{
	/**
	 * The brands are told apart only by these background declarations, searched for with contains
	 * in the fetched CSS; ZEN, whose brand is never set here, is expected to show BREEZE.
	 */
	private static final String BREEZE = "background: #3572b0";
	private static final String GINSENG = "background: #6b8e23";
	private static final String JUICE = "background: #e8730c";
	private static final String CHAMELEON = "background: #666666";

	/**
	 * The dev user is in confluence-administrators, the group that the developer menu item and the
	 * group brand file both depend on. Only ZEN's .zen.master page holds a right-column section.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<user name='dev' email='dev@devteam.example' password='dev' groups='confluence-administrators'/>"
		+ "<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme' administrators='admin'><home title='Zen Home'><![CDATA[<p>Home.</p>]]></home>"
		+ "<page title='Child'><body><![CDATA[<p>Child body.</p>]]></body></page>"
		+ "<page title='.zen.menu'><body><![CDATA[<p>Menu text.</p>]]></body></page>"
		+ "<page title='.zen.footer'><body><![CDATA[<p>Footer text.</p>]]></body></page>"
		+ "<page title='.zen..left'><body><![CDATA[<p>Left text.</p>]]></body></page>"
		+ "<page title='.zen.master'><body><![CDATA[<ac:structured-macro ac:name=\"zen-section\"><ac:parameter ac:name=\"column\">right</ac:parameter>"
		+ "<ac:rich-text-body><p>Right.</p></ac:rich-text-body></ac:structured-macro>]]></body></page></space>"
		+ "<space key='OTHER' name='Other' theme='com.alvolor:zen-theme'><home title='Other Home'><![CDATA[<p>Other body.</p>]]></home>"
		+ "<page title='.zen..left'><body><![CDATA[<p>Other left.</p>]]></body></page></space>"
		+ "<space key='BRAND' name='Brand' theme='com.alvolor:zen-theme'><home title='Brand Home'/></space>"
		+ "<space key='PLAIN' name='Plain'><home title='Plain Home'><![CDATA[<p>Plain body.</p>]]></home></space>");

	@BeforeClass
	public static void configureZenSpace() throws Exception
	{
		// The left column is a space setting no screen of the plug-in writes; OTHER keeps it off.
		((BandanaManager) ContainerManager.getComponent("bandanaManager")).setValue(new ConfluenceBandanaContext("ZEN"),
			"com.alvolor.show.left.column", Boolean.TRUE);
		// ZEN becomes its own master and footer space, which gives it a right column and a footer;
		// OTHER never gets this setting, so its page has neither.
		SITE.post("/zen/space/savezensettingsspace.action", "admin", "key", "ZEN", "masterSpaceKey", "ZEN", "footerSpaceKey", "ZEN");
	}

	@Test
	public void aZenPageShowsItsSectionsAroundTheBodyInItsBrandsColours() throws Exception
	{
		SiteHost.Answer page = SITE.get("/display/ZEN/Child", "user");
		assertEquals(200, page.status);
		// The single regex checks the order of the layout, not just what is present: menu, left
		// column, title, body, right column, then footer. (?s) lets .* cross newlines, and matches
		// must cover the whole body.
		assertTrue(page.body, page.body.matches("(?s).*Menu text.*id=\"zen-left-column\".*Left text.*<h1 id=\"title-heading\">Child</h1>"
			+ ".*Child body.*id=\"zen-right-column\".*id=\"zen-footer\"><p>Footer text.*"));
		assertTrue(css(page).contains(BREEZE));

		SiteHost.Answer other = SITE.get("/display/OTHER", "user");
		assertTrue(other.body, other.body.contains("Other body."));
		// OTHER has its own .zen..left page, but with its left-column setting off, neither the
		// column nor that page's text may appear.
		assertFalse(other.body, other.body.contains("zen-left-column") || other.body.contains("Other left."));
		assertFalse(other.body, other.body.contains("zen-right-column") || other.body.contains("zen-footer"));

		SiteHost.Answer plain = SITE.get("/display/PLAIN", "user");
		// Without zen-canvas on the page, the theme has not wrapped a space that does not use it.
		assertTrue(plain.body, plain.body.contains("Plain body.") && !plain.body.contains("zen-canvas"));
	}

	@Test
	public void webItemsShowAsTheirConditionsAllow() throws Exception
	{
		String page = SITE.get("/display/ZEN/Child", "user").body;
		assertTrue(page, page.contains("href=\"/zen/comments/viewcomments.action?pageId="));
		assertTrue(page, page.contains("href=\"/zen/page/editdesign.action?pageId="));
		// The developer item needs a group that user lacks; dev has it, and a request with no user
		// name does not.
		assertFalse(page, page.contains("zen-developer"));
		assertTrue(SITE.get("/display/ZEN/Child", "dev").body.contains("href=\"/admin/zen/configurezendeveloper.action\""));
		assertFalse(SITE.get("/display/ZEN/Child", null).body.contains("zen-developer"));
		String plain = SITE.get("/display/PLAIN", "admin").body;
		// PLAIN still renders a page-tools list, but without the theme's comments link.
		assertTrue(plain, plain.contains("<ul class=\"page-tools\">") && !plain.contains("viewcomments.action"));
	}

	@Test
	public void aSpaceShowsTheMenuOfTheSpaceChosenForIt() throws Exception
	{
		assertFalse(SITE.get("/display/OTHER", "user").body.contains("Menu text."));
		// The 302 is the redirect after saving. The choice stays for the rest of the run, and no
		// other test checks OTHER for menu text, so test order does not matter.
		assertEquals(302, SITE.get("/zen/space/setspacemenu.action?key=OTHER&spaceKeyForMenu=ZEN", "admin").status);
		assertTrue(SITE.get("/display/OTHER", "user").body.contains("Menu text."));
		assertTrue(SITE.get("/zen/space/zensettingsspace.action?key=OTHER", "admin").body.contains("value=\"ZEN\" selected"));
	}

	@Test
	public void theBrandIsTheDomainsTheGroupsOrTheSpaces() throws Exception
	{
		// Both files sit in the host's home; the brand test expects the domain file to win over
		// the group file, and the group file to win over the space's brand.
		File group = new File(SITE.getHome(), "zen/group-brand.properties");
		File domain = new File(SITE.getHome(), "zen/domain-brand.properties");
		try
		{
			assertEquals(302, setBrand("juice").status);
			assertTrue(css(SITE.get("/display/BRAND", "user")).contains(JUICE));
			assertTrue(css(SITE.get("/display/ZEN", "user")).contains(BREEZE));

			// Rewriting the brand after each file change resets the theme's caches, so the new
			// file is read on the next request.
			Files.write(group.toPath(), "confluence-administrators=ginseng\n".getBytes(StandardCharsets.UTF_8));
			setBrand("juice");
			// Only members of confluence-administrators take the group's brand; user keeps BRAND's
			// own juice.
			assertTrue(css(SITE.get("/display/BRAND", "admin")).contains(GINSENG));
			assertTrue(css(SITE.get("/display/BRAND", "user")).contains(JUICE));

			Files.write(domain.toPath(), "127.0.0.1=chameleon\n".getBytes(StandardCharsets.UTF_8));
			setBrand("juice");
			assertTrue(css(SITE.get("/display/BRAND", "admin")).contains(CHAMELEON));
		}
		finally
		{
			// Deleting the files and then setting the brand again also resets the caches, so later
			// tests see the space brands only.
			group.delete();
			domain.delete();
			setBrand("juice");
		}
	}

	/** Sets the brand of space BRAND, which also resets the theme's caches. */
	private static SiteHost.Answer setBrand(String aBrand) throws Exception
	{
		return SITE.get("/zen/space/setspacebrand.action?key=BRAND&brand=" + aBrand, "admin");
	}

	/** The CSS bundle the page links for all media. */
	private static String css(SiteHost.Answer aPage) throws Exception
	{
		// The pattern needs media to come right before href, and takes the first such link; group
		// 1 is the bundle's URL.
		Matcher link = Pattern.compile("media=\"all\" href=\"([^\"]+)\"").matcher(aPage.body);
		assertTrue(aPage.body, link.find());
		// The bundle is fetched with no user name, and it must still answer 200.
		SiteHost.Answer css = SITE.get(link.group(1), null);
		assertEquals(200, css.status);
		return css.body;
	}
}
