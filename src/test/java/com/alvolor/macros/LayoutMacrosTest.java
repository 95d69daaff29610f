/*
 * Renders pages built from the Zen layout, visibility, page-level and retired macros and checks
 * the HTML that "user", "admin" or an anonymous visitor gets back. The class rule declares the
 * pages. Before any test runs, a brand file supplies the palette colours and a view restriction
 * limits Secret to the admin, and several tests depend on both. Some tests also read state through
 * Zen after a view, such as the window title, meta description and redirect URL, or post to the
 * label-toggle action.
 */
package com.alvolor.macros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;
import com.alvolor.core.Zen;
import com.atlassian.confluence.security.ContentPermissionSet;

/**
 * The layout, visibility, page-level and retired macros, each rendered in a page of a Zen space
 * viewed through the host.
 */
public class LayoutMacrosTest
{
	/**
	 * An empty parameter name gives a macro its unnamed parameter, as with the bin header News or
	 * the colour 3. Sections holds 200 plain sections for the licence check.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost("<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme' administrators='admin'>"
		+ "<home title='Home'><![CDATA[<p>Home</p>]]></home>"
		+ page("Design", macro("zen-section", "<p>Boxed</p>", "background-color", "primary")
			+ macro("zen-section", "<p>Flat</p>", "border", "false", "background-color", "lightGray")
			+ macro("zen-section", "<p>Left</p>", "column", "left") + macro("zen-section", "<p>Forced</p>", "column", "left", "force-render", "true")
			+ macro("zen-bin", "<p>Binned</p>", "", "News", "background-color", "#abcdef")
			+ "<p>" + macro("zen-color", "Tinted", "", "3") + macro("new-window", "<a href='http://a.example'>A</a>") + "</p>"
			+ macro("wrap", "<p>Wrapped</p>", "tag", "div", "border", "1px solid red", "border-side", "left")
			+ macro("zen-background", null, "color", "#aa0000", "repeat", "repeat-x") + macro("clear", null))
		+ page("Visible", macro("restrict", "<p>Members only</p>", "users", "user")
			+ macro("restrict", "<p>Any space</p>", "", "ZEN, NOPE") + macro("restrict", "<p>Every space</p>", "", "ZEN, NOPE", "any", "false")
			+ macro("restrict", "<p>Secret readers</p>", "restrict-page", "Secret", "any", "false")
			+ macro("restrict", "<p>Secret and every space</p>", "restrict-page", "Secret", "", "ZEN, NOPE", "any", "false")
			+ macro("zen-bin", "<p>Kept</p>" + macro("restrict-section", null, "users", "user"))
			+ macro("toggle-label", null, "label", "done") + macro("disappear", "<p>Gone</p>", "id", "d1")
			+ macro("reveal", "<p>Show it</p>", "id", "d1") + macro("comment", "<p>Note to self</p>"))
		+ page("Mistakes", macro("disappear", "<p>x</p>") + macro("reveal", "<p>x</p>") + macro("toggle-label", null)
			+ macro("zen-background", null, "image", "missing.png") + macro("zen-master-page", null))
		+ page("Effects", macro("seo-title", null, "", "Spring &amp; Sale") + macro("seo-meta-description", null, "", "All about the sale")
			+ macro("hide-page-title", null) + macro("body-class", null, "", "landing") + macro("expand", null) + "<p>Sale body</p>")
		+ page("Moved", macro("redirect", null, "", "Effects"))
		+ page("Tabs", macro("tab-view", "<p>Tabbed</p>") + macro("tab-view-page", null, "", "Design"))
		+ page("Sections", sections(200)) + page("Secret", "<p>Secret</p>") + "</space>");

	/** A brand installed as an administrator would, so that palette names have colours. */
	@BeforeClass
	public static void installBrand() throws Exception
	{
		// The brand lives under the host's home. zenPrimaryColor and zenLightGrayColor give the
		// palette names primary and lightGray their colours, #123456 and #dddddd.
		File brand = new File(SITE.getHome(), "zen/brands/test");
		new File(brand, "images").mkdirs();
		Files.write(new File(brand, "brand.properties").toPath(), ("zenBrandName=test\nzenPrimaryColor=#123456\n"
			+ "zenLightGrayColor=#dddddd\n").getBytes(StandardCharsets.UTF_8));
	}

	/** "Secret" may be viewed by the administrator only. */
	@BeforeClass
	public static void restrictSecret()
	{
		ContentPermissionSet view = new ContentPermissionSet("View");
		view.getUserNames().add("admin");
		// Read by the restrict tests: "user" may not view Secret, the admin may.
		Zen.getPage("ZEN", "Secret").setContentPermissionSet("View", view);
	}

	@Test
	public void designMacrosBoxAndColourTheBody() throws Exception
	{
		String body = SITE.get("/display/ZEN/Design", "user").body;
		// The empty option slots leave two spaces in the class; primary resolves to the brand's
		// #123456.
		assertTrue(body, body.contains("<div class=\"zen-section  \" style=\"background-color: #123456;\">"));
		assertTrue(body, body.contains("<div class=\"zen-bin  \" style=\"background-color: #abcdef;\">\n<div class=\"zen-bin-header\">News</div>"));
		// The unnamed value 3 is expected to pick the tertiary colour class.
		assertTrue(body, body.contains("<span class=\"tertiary-color\">Tinted</span><span class=\"new-window\"><a href='http://a.example'>A</a></span>"));
		// border-side turns the border into a single border-left rule.
		assertTrue(body, body.contains("<div style=\"border-left: 1px solid red;\"><p>Wrapped</p></div>"));
		assertTrue(body, body.contains("background: #aa0000 center top repeat-x;"));
		assertTrue(body, body.contains("<div style=\"clear: both;\"></div>"));
	}

	@Test
	public void paletteNamesResolveWhateverTheirCase() throws Exception
	{
		String body = SITE.get("/display/ZEN/Design", "user").body;
		// border=false fills the first slot with no-border, and lightGray resolves to #dddddd from
		// the key zenLightGrayColor.
		assertTrue(body, body.contains("<div class=\"zen-section no-border \" style=\"background-color: #dddddd;\">"));
	}

	@Test
	public void aColumnSectionIsLeftToTheThemeUnlessForced() throws Exception
	{
		String body = SITE.get("/display/ZEN/Design", "user").body;
		// Split with -1 keeps trailing parts, so length - 1 counts occurrences: Boxed, Flat and
		// Forced give 3, while the left-column section without force-render is not rendered.
		assertEquals(body, 3, body.split("class=\"zen-section ", -1).length - 1);
		assertFalse(body, body.contains("<p>Left</p>"));
	}

	@Test
	public void sectionsNagNowAndThenWhileUnlicensed() throws Exception
	{
		String body = SITE.get("/display/ZEN/Sections", "user").body;
		int nags = body.split("class=\"zen-not-licensed\"", -1).length - 1;
		// Some of the 200 sections, but fewer than 50, should show the licence notice.
		assertTrue(body, nags > 0 && nags < 50);
		// Each nag takes the place of a section's body, so bodies and nags together come to 200.
		assertEquals(body, 200 - nags, body.split("<p>Section</p>", -1).length - 1);
	}

	@Test
	public void restrictShowsTheBodyToListedUsersOnly() throws Exception
	{
		String forUser = SITE.get("/display/ZEN/Visible", "user").body;
		assertTrue(forUser, forUser.contains("Members only"));
		String forAdmin = SITE.get("/display/ZEN/Visible", "admin").body;
		assertFalse(forAdmin, forAdmin.contains("Members only"));
		// For a user not listed, only an empty hidden span remains.
		assertTrue(forAdmin, forAdmin.contains("<span class='restricted-content' style='display:none'></span>"));
		assertFalse(SITE.get("/display/ZEN/Visible", null).body.contains("Members only"));
		// restrict-section inside the bin leaves the bin shown for "user", while for the admin a
		// script hides it.
		assertTrue(forUser, forUser.matches("(?s).*<p>Kept</p>\\s*</div>.*"));
		assertTrue(forAdmin, forAdmin.matches("(?s).*<p>Kept</p><script>.*display = 'none'.*"));
		assertTrue(forUser, forUser.contains("data-label=\"done\">done</a>"));
		// disappear renders its body hidden under the given id, and reveal links to that id.
		assertTrue(forUser, forUser.contains("<div id=\"d1\" class=\"disappear\" style=\"display: none;\"><p>Gone</p></div>"));
		assertTrue(forUser, forUser.contains("<a href=\"#d1\" class=\"reveal\""));
		assertFalse(forUser, forUser.contains("Note to self"));
	}

	@Test
	public void restrictBySpacesNeedsOneOrEvery() throws Exception
	{
		String body = SITE.get("/display/ZEN/Visible", "user").body;
		// The list names ZEN and NOPE; by default one qualifying space is enough, but any=false
		// needs every listed space, and the site declares no NOPE space.
		assertTrue(body, body.contains("Any space"));
		assertFalse(body, body.contains("Every space"));
	}

	@Test
	public void restrictWithAnyFalseNeedsTheRestrictPageAndEverySpace() throws Exception
	{
		// With any=false the body also needs the viewer to be able to see Secret, which only the
		// admin can do; adding NOPE defeats even the admin.
		assertFalse(SITE.get("/display/ZEN/Visible", "user").body.contains("Secret readers"));
		String forAdmin = SITE.get("/display/ZEN/Visible", "admin").body;
		assertTrue(forAdmin, forAdmin.contains("Secret readers"));
		assertFalse(forAdmin, forAdmin.contains("Secret and every space"));
	}

	@Test
	public void toggleLabelIsForEditorsOnly() throws Exception
	{
		// Anonymous visitors get no toggle link.
		assertFalse(SITE.get("/display/ZEN/Visible", null).body.contains("data-label=\"done\""));
	}

	@Test
	public void checkedMistakesGiveTheirErrors() throws Exception
	{
		String body = SITE.get("/display/ZEN/Mistakes", "user").body;
		assertTrue(body, body.contains("Error rendering macro 'disappear': Missing parameter: id"));
		assertTrue(body, body.contains("Error rendering macro 'reveal': Missing parameter: id"));
		assertTrue(body, body.contains("Error rendering macro 'toggle-label': Label parameter is missing."));
		assertTrue(body, body.contains("Unable to locate specified image 'missing.png' attached to current page."));
		assertTrue(body, body.contains("Error rendering macro 'zen-master-page': Only valid on a Zen design master page."));
	}

	@Test
	public void pageEffectsReachTheLayout() throws Exception
	{
		String body = SITE.get("/display/ZEN/Effects", "user").body;
		assertTrue(body, body.contains("<style>#title-heading { display: none; }</style>"));
		assertTrue(body, body.contains("document.body.className += ' landing';"));
		assertTrue(body, body.contains("document.body.className += ' zen-expand';"));
		assertTrue(body, body.contains("<title>Spring &amp; Sale</title>"));
		String effects = Zen.getPage("ZEN", "Effects").getIdAsString();
		// The storage text holds &amp;, while the stored window title holds a plain &.
		assertEquals("Spring & Sale", Zen.getWindowTitle(effects));
		assertEquals("All about the sale", Zen.getMetaDescription(effects));
		SITE.get("/display/ZEN/Moved", "user");
		// Moved is viewed first, and the test then expects its redirect URL to point at the
		// Effects page by id.
		assertEquals("/pages/viewpage.action?pageId=" + effects, Zen.getRedirectURL(Zen.getPage("ZEN", "Moved").getIdAsString()));
	}

	@Test
	public void toggleLabelClicksAddThenRemoveTheLabel() throws Exception
	{
		String page = SITE.get("/display/ZEN/Visible", "user").body;
		Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(page);
		// The first script on the page is fetched anonymously and must contain the toggle action's
		// path.
		assertTrue(page, script.find() && SITE.get(script.group(1), null).body.contains("/labels/togglelabel.action"));
		String id = Zen.getPage("ZEN", "Visible").getIdAsString();
		// The first post adds the label and the same post again removes it, as the two checks
		// after each post expect.
		SITE.post("/labels/togglelabel.action", "user", "entityId", id, "labelString", "done");
		assertTrue(SITE.get("/display/ZEN/Visible", "user").body.contains("<div class=\"zen-labels\">Labels: <ul><li>done</li></ul></div>"));
		SITE.post("/labels/togglelabel.action", "user", "entityId", id, "labelString", "done");
		assertFalse(SITE.get("/display/ZEN/Visible", "user").body.contains("zen-labels"));
	}

	@Test
	public void retiredTabViewsAnswerTheirErrorWithTheBody() throws Exception
	{
		String body = SITE.get("/display/ZEN/Tabs", "user").body;
		// The retired macro answers with its notice and still renders its body after it.
		assertTrue(body, body.contains("Tab View macro not supported after Zen 3.2. Use Section Tabs instead.</p><p>Tabbed</p>"));
		assertTrue(body, body.contains("Tab View Page macro not supported after Zen 3.2."));
	}

	private static String page(String aTitle, String aBody)
	{
		return "<page title='" + aTitle + "'><body><![CDATA[" + aBody + "]]></body></page>";
	}

	/** A macro in storage format: its body (null for none), then parameter names and values. */
	private static String macro(String aName, String aBody, String... aParameters)
	{
		// Parameters must come in name, value pairs; an odd count makes aParameters[i + 1] run
		// past the end. The body, when there is one, follows the parameters.
		StringBuilder macro = new StringBuilder("<ac:structured-macro ac:name=\"" + aName + "\">");
		for (int i = 0; i < aParameters.length; i += 2)
			macro.append("<ac:parameter ac:name=\"").append(aParameters[i]).append("\">").append(aParameters[i + 1]).append("</ac:parameter>");
		if (aBody != null)
			macro.append("<ac:rich-text-body>").append(aBody).append("</ac:rich-text-body>");
		return macro.append("</ac:structured-macro>").toString();
	}

	private static String sections(int aCount)
	{
		StringBuilder sections = new StringBuilder();
		// Each section has default options and the same body, so the Sections test can count
		// bodies against licence notices.
		for (int i = 0; i < aCount; i++)
			sections.append(macro("zen-section", "<p>Section</p>"));
		return sections.toString();
	}
}
