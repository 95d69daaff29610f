/*
 * Checks the section and page-design actions end to end on a seeded space whose pages are built
 * from zen-section macros. Tests send each action as user, admin or anonymously, then compare
 * three views: view() for what a viewer is served, draft() for the body the user's editor starts
 * from, and find() for the body the page manager holds. Changes made by user land in that user's
 * draft, so admin's view and the stored body stay as published unless a save overwrites the page.
 * Helpers build the seed markup and count rendered sections by splitting on a fixed class prefix.
 */
package com.alvolor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.SiteHost;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.spring.container.ContainerManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Page design and sections through the host: each change is kept as the editor's draft and shows
 * in the editor's next view of the page, while others still see the page as published.
 */
public class PageSectionsTest
{
	/**
	 * ZEN gives most tests their own page, plus a blog post for the blog-post save path. Sections
	 * also carries a zen-master macro. OWN is a second space where user is the administrator, used
	 * for the space-design refusal on a page user may not edit.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme' administrators='admin'><home title='Home'><![CDATA[<p>Home</p>]]></home>"
		+ page("Sections", section("a1", "<p>One</p>") + section("a2", "<p>Two</p>") + section("a3", "<p>Three</p>")
			+ "<ac:structured-macro ac:name=\"zen-master\"><ac:parameter ac:name=\"master\">own-master</ac:parameter></ac:structured-macro>")
		+ page("Design", section("d1", "<p>Main</p>") + section("d2", "<p>Side</p>", "column", "left"))
		+ page("Edited", section("e1", "<p>First</p>") + section("e2", "<p>Middle</p>") + section("e3", "<p>Last</p>"))
		+ page("Source", "<p>Opening words.</p>" + section("s1", "<p>Part one</p>", "section-name", "first")
			+ section("s2", "<p>Part <strong>two</strong></p>", "section-name", "second"))
		+ page("Cached", section("c1", "<p>Cached</p>")) + page("Solo", section("solo1", "<p>Solo one</p>"))
		+ "<blogpost title='Post' date='2024-03-01'><body><![CDATA[" + section("p1", "<p>Post one</p>") + section("p2", "<p>Post two</p>")
		+ "]]></body></blogpost>" + page("Locked", section("l1", "<p>Locked</p>")) + "</space>"
		+ "<space key='OWN' name='Own' theme='com.alvolor:zen-theme' administrators='user'><home title='Own Home'/></space>");

	private static String page(String aTitle, String aBody)
	{
		// CDATA keeps the macro markup of the body as text inside the seed XML.
		return "<page title='" + aTitle + "'><body><![CDATA[" + aBody + "]]></body></page>";
	}

	private static String section(String anId, String aBody, String... namesAndValues)
	{
		// The id parameter comes first, then each name/value pair, e.g. section("d2", body,
		// "column", "left") adds a column parameter of left; the extra arguments are taken in
		// pairs.
		StringBuilder macro = new StringBuilder("<ac:structured-macro ac:name=\"zen-section\"><ac:parameter ac:name=\"id\">" + anId + "</ac:parameter>");
		for (int i = 0; i < namesAndValues.length; i += 2)
			macro.append("<ac:parameter ac:name=\"" + namesAndValues[i] + "\">" + namesAndValues[i + 1] + "</ac:parameter>");
		return macro.append("<ac:rich-text-body>" + aBody + "</ac:rich-text-body></ac:structured-macro>").toString();
	}

	private static AbstractPage find(String aTitle)
	{
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		AbstractPage page = pageManager.getPage("ZEN", aTitle);
		// Only Post is not a page; a blog post is found by title plus its posting day, which
		// matches the date attribute in the seed.
		return page != null ? page : pageManager.getBlogPost("ZEN", aTitle, new GregorianCalendar(2024, Calendar.MARCH, 1));
	}

	private static String id(String aTitle)
	{
		return find(aTitle).getIdAsString();
	}

	/** Runs the section or design action on the page as the user. */
	private static SiteHost.Answer act(String anAction, String aTitle, String aUser, String aQuery) throws Exception
	{
		// The action name becomes the path under /zen/page/, and the extra query follows the page
		// id, e.g. movesection with "sectionId=a3&column=left".
		return SITE.get("/zen/page/" + anAction + ".action?pageId=" + id(aTitle) + "&" + aQuery, aUser);
	}

	private static String view(String aTitle, String aUser) throws Exception
	{
		return SITE.get("/pages/viewpage.action?pageId=" + id(aTitle), aUser).body;
	}

	/** The body the user's editor starts from: the user's draft, else the page. */
	private static String draft(String aTitle, String aUser) throws Exception
	{
		// The edit screen serves the body HTML-escaped, which is why draft checks look for &quot;
		// and &gt;.
		return SITE.get("/pages/editpage.action?pageId=" + id(aTitle), aUser).body;
	}

	private static int count(String aText, String aPart)
	{
		// The -1 limit keeps trailing empty pieces, so a match at the very end still counts:
		// "xAyA" split on "A" gives three pieces, count 2. aPart is a regex, and the values passed
		// here hold no metacharacters.
		return aText.split(aPart, -1).length - 1;
	}

	/**
	 * Counted once per rendered section; the trailing space is part of the match.
	 */
	private static final String SECTION = "class=\"zen-section ";

	@Test
	public void sectionsAreInsertedDuplicatedMovedTabbedRestyledAndRemovedInTheEditorsDraft() throws Exception
	{
		// user inserts a section next to a2; the redirect fragment carries the new section's id,
		// which starts with zen.
		SiteHost.Answer inserted = act("insertsection", "Sections", "user", "sectionId=a2");
		assertEquals(302, inserted.status);
		String newId = inserted.location.replaceAll(".*#sectionId=", "");
		assertTrue(newId, newId.startsWith("zen"));
		// user sees four sections from the draft, while admin still sees the three published ones.
		assertEquals(4, count(view("Sections", "user"), SECTION));
		assertEquals(3, count(view("Sections", "admin"), SECTION));

		act("duplicatesection", "Sections", "user", "sectionId=a1");
		assertEquals(5, count(view("Sections", "user"), SECTION));

		// The left column's markup lies between the left and main column markers, so that slice
		// must hold exactly the moved a3, and the total stays five.
		assertTrue(act("movesection", "Sections", "user", "sectionId=a3&column=left").location.endsWith("#sectionId=a3"));
		String moved = view("Sections", "user");
		assertEquals(1, count(moved.substring(moved.indexOf("id=\"zen-left-column\""), moved.indexOf("id=\"zen-main-column\"")), SECTION));
		assertEquals(5, count(moved, SECTION));

		act("tabsection", "Sections", "user", "sectionId=a2");
		// Tabbing adds a tab parameter whose value starts with zen, seen escaped in the editor
		// body.
		assertTrue(draft("Sections", "user").contains("ac:name=&quot;tab&quot;&gt;zen"));

		// %23 is the encoded #, so the colour arrives as #ffeeaa; noBorder adds the no-border
		// class, and colour and height become inline styles.
		act("applysectiondesign", "Sections", "user", "sectionId=a1&noBorder=on&backgroundColor=%23ffeeaa&height=80px");
		assertTrue(view("Sections", "user").contains("<div class=\"zen-section no-border \" style=\"background-color: #ffeeaa;height: 80px;\">"));

		// Removing an unknown id still redirects and changes nothing, so the count falls only by
		// the one removed section, from 5 to 4.
		act("removesection", "Sections", "user", "sectionId=" + newId);
		assertEquals(302, act("removesection", "Sections", "user", "sectionId=nosuch").status);
		assertEquals(4, count(view("Sections", "user"), SECTION));
		assertFalse(draft("Sections", "user").contains(newId));
		assertEquals(3, count(view("Sections", "admin"), SECTION));
	}

	@Test
	public void movingThePagesOnlySectionKeepsItOnceInTheDraft() throws Exception
	{
		// Solo has a single section; moving it must not duplicate its content in the draft, and
		// its column parameter becomes right.
		act("movesection", "Solo", "user", "sectionId=solo1&column=right");
		String moved = draft("Solo", "user");
		assertEquals(moved, 1, count(moved, "Solo one"));
		assertTrue(moved, moved.contains("&quot;column&quot;&gt;right"));
	}

	@Test
	public void thePageDesignHidesTheTitleSetsTheWidthAndFollowsOrLeavesTheMaster() throws Exception
	{
		// Keeps only the href of the page-design link; its &amp; must become & again before the
		// link is requested.
		String link = view("Design", "user").replaceAll("(?s).*id=\"zen-page-design\" href=\"([^\"]*)\".*", "$1");
		String form = SITE.get(link.replace("&amp;", "&"), "user").body;
		assertTrue(form, form.contains("<input type=\"checkbox\" name=\"pageTitle\" value=\"true\" checked>"));
		// pageTitle is left out of the post, so the title is hidden afterwards; the other parts
		// are posted as true and the canvas width as 900.
		assertEquals(302, SITE.post("/zen/page/applypagedesign.action", "user", "pageId", id("Design"), "spaceKey", "ZEN", "designingPage", "true",
			"breadcrumbs", "true", "metadata", "true", "labels", "true", "comments", "true", "canvasWidth", "900").status);
		String designed = view("Design", "user");
		assertFalse(designed, designed.contains("id=\"title-heading\""));
		assertTrue(designed, designed.contains("id=\"zen-canvas\" class=\"zen-page\" style=\"width: 900px\""));
		// admin is not served user's draft design, so the title heading is still there.
		assertTrue(view("Design", "admin").contains("id=\"title-heading\""));
		assertTrue(act("editdesign", "Design", "user", "designingPage=true&spaceKey=ZEN").body.contains("name=\"canvasWidth\" value=\"900\""));

		assertFalse(designed.contains("zen-left-column"));
		// beownmaster makes the page its own master, bringing in a left column with a section
		// while keeping the 900px width; usezenmaster removes the left column again.
		act("beownmaster", "Design", "user", "");
		String own = view("Design", "user");
		assertTrue(own, own.matches("(?s).*id=\"zen-left-column\".*" + SECTION + ".*id=\"zen-main-column\".*"));
		assertTrue(own.contains("width: 900px"));
		act("usezenmaster", "Design", "user", "");
		assertFalse(view("Design", "user").contains("zen-left-column"));
	}

	@Test
	public void editingOneSectionChangesOnlyThatSection() throws Exception
	{
		// The form holds only e2's body, escaped inside the textarea, and none of e1.
		String form = act("editpagesection", "Edited", "user", "sectionId=e2").body;
		assertTrue(form, form.contains("&lt;p&gt;Middle&lt;/p&gt;</textarea>") && !form.contains("First"));
		SiteHost.Answer saved = SITE.post("/zen/page/doeditpagesection.action", "user", "pageId", id("Edited"), "sectionId", "e2",
			"wysiwygContent", "<p>Middle changed</p>");
		// A section save answers with a redirect to that section's anchor; the change goes to
		// user's draft with e1 and e3 kept, while the stored body is untouched.
		assertTrue(saved.location, saved.location.endsWith("pageId=" + id("Edited") + "#sectionId=e2"));
		assertTrue(draft("Edited", "user").matches("(?s).*First.*Middle changed.*Last.*"));
		assertFalse(find("Edited").getBodyAsString().contains("changed"));
	}

	@Test
	public void savingOneSectionOverThePageKeepsTheOtherSections() throws Exception
	{
		// With overwrite set, admin's save writes straight over the stored page: e3 is replaced
		// while e1 and e2 stay.
		SITE.post("/zen/page/doeditpagesection.action", "admin", "pageId", id("Edited"), "sectionId", "e3", "wysiwygContent", "<p>Last saved</p>",
			"overwrite", "Save page", "originalVersion", "1");
		assertTrue(find("Edited").getBodyAsString().matches("(?s).*First.*Middle.*Last saved.*"));
		// Blog posts have their own save action; one save makes Post's version 2.
		SITE.post("/zen/page/doeditblogpostsection.action", "admin", "pageId", id("Post"), "sectionId", "p2", "wysiwygContent", "<p>Two saved</p>",
			"overwrite", "Save post");
		assertTrue(find("Post").getBodyAsString().matches("(?s).*Post one.*Two saved.*"));
		assertEquals(2, find("Post").getVersion());
	}

	@Test
	public void aSectionsSourceIsShownAndOneSectionIsRenderedAlone() throws Exception
	{
		// Both source actions pick the section by id and serve its storage format escaped inside a
		// pre element.
		String source = act("viewsectionsource", "Source", "user", "sectionId=s2").body;
		assertTrue(source, source.contains("<pre class=\"zen-section-source\">&lt;p&gt;Part &lt;strong&gt;two&lt;/strong&gt;&lt;/p&gt;</pre>"));
		assertTrue(act("viewsectionstorageformat", "Source", "user", "sectionId=s1").body.contains("&lt;p&gt;Part one&lt;/p&gt;</pre>"));
		// Anonymous here; renderSectionName selects a section by its section-name parameter and
		// only its body comes back, while renderExcerpt returns the opening paragraph's text.
		assertEquals("<p>Part <strong>two</strong></p>", act("renderpage", "Source", null, "renderSectionName=second&renderSections=true").body.trim());
		assertEquals("Opening words.", act("renderpage", "Source", null, "renderExcerpt=true").body.trim());
	}

	@Test
	public void aUserWhoMayNotEditIsRefusedWithTheMessage() throws Exception
	{
		// Anonymous requests are refused with a message in the body rather than a status code.
		assertTrue(act("insertsection", "Source", null, "sectionId=s1").body.contains("Not authorized to edit page."));
		assertTrue(act("usezenmaster", "Source", null, "").body.contains("Not authorized to edit page."));
		assertTrue(act("applypagedesign", "Source", null, "designingPage=true").body.contains("You don&#39;t have permission to change the page design."));
		// user may edit the page but does not administer ZEN, so a space-wide design is refused
		// with that exact wording.
		assertTrue(act("applypagedesign", "Source", "user", "spaceKey=ZEN").body.contains("You don&#39;t have permission change the default space design."));
		// After the refusals the page is as seeded: two sections and no zen-master macro.
		assertEquals(2, count(view("Source", null), SECTION));
		assertFalse(find("Source").getBodyAsString().contains("zen-master"));
	}

	@Test
	public void theSpaceDesignIsRefusedOnAPageTheUserMayNotEdit() throws Exception
	{
		// Restricts editing of Locked to admin on the stored page object, so user's request for
		// OWN's design is refused even though user administers OWN.
		ContentPermissionSet edit = new ContentPermissionSet("Edit");
		edit.getUserNames().add("admin");
		find("Locked").setContentPermissionSet("Edit", edit);
		assertTrue(SITE.post("/zen/page/applypagedesign.action", "user", "pageId", id("Locked"), "spaceKey", "OWN", "canvasWidth", "700")
			.body.contains("You don&#39;t have permission change the default space design."));
	}

	@Test
	public void anotherUserSeesThePublishedDesignNotTheEditorsDraft() throws Exception
	{
		// user's draft holds 700px while admin is served 1120px; viewing as user again afterwards
		// must still give 700, so admin's render does not replace what user is served.
		act("resizepagedesign", "Cached", "user", "designingPage=true&canvasWidth=700");
		assertTrue(view("Cached", "user").contains("width: 700px"));
		assertTrue(view("Cached", "admin").contains("width: 1120px"));
		assertTrue(view("Cached", "user").contains("width: 700px"));
	}
}
