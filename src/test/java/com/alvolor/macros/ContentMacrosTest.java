/*
 * Renders pages built from the content macros (section inclusion, random content, user widgets,
 * mail form, space description and header wrappers) in a Zen space and a personal space, and
 * checks the HTML the host returns. The class rule declares every page up front with three helpers
 * that write page, labelled-quote and macro markup. Most tests read a page as a given user or
 * anonymously. Some tests also call the actions the widgets point to, such as the login, time
 * zone, mail, space watch and next random content actions, and check their answers or later views.
 */
package com.alvolor.macros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.spring.container.ContainerManager;

/**
 * Content inclusion, user widgets with their actions and the wrappers, each in a page of a Zen
 * space viewed through the host.
 */
public class ContentMacrosTest
{
	/**
	 * The two %s slots take the section name and then the text of its single paragraph.
	 */
	private static final String SECTION = "<ac:structured-macro ac:name=\"zen-section\"><ac:parameter ac:name=\"section-name\">%s</ac:parameter>"
		+ "<ac:rich-text-body><p>%s</p></ac:rich-text-body></ac:structured-macro>";

	/**
	 * Source has sections intro and more. Include pulls intro, then tries to include itself, then
	 * pulls pages labelled news. Among Quotes' children only One and Two carry both quote and
	 * good, and only One carries news.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost("<space key='ZEN' name='Zen Space' theme='com.alvolor:zen-theme' description='Tips &amp; tricks'><home title='Home'><![CDATA[<p>Home.</p>]]></home>"
		+ page("Source", String.format(SECTION, "intro", "Intro text.") + String.format(SECTION, "more", "More text."))
		+ page("Include", macro("include-section", "page", "Source", "section-name", "intro") + macro("include-section", "page", "Include")
			+ macro("include-multi-page-content", "spacekey", "ZEN", "labels", "news", "render-without-sections", "true"))
		+ page("Rotator", macro("random-content", "root", "Quotes", "labels", "quote good", "render-without-sections", "true"))
		+ "<page title='Quotes'>" + quote("One", "quote good news") + quote("Two", "quote good") + quote("Three", "quote") + "</page>"
		+ page("Widgets", macro("greeting") + macro("simple-login") + macro("watch-space") + macro("timezone-selector")
			+ macro("mail-form", "to", "team@example.com", "fields", "phone", "phoneLabel", "Phone"))
		+ page("Wrappers", "<h2>Part A</h2>" + macro("zen-blog-posts") + macro("zen-toc", "h3", "On this page")
			+ macro("zen-profile", "user", "user") + macro("zen-recently-updated", "max", "1"))
		+ page("About", "<p>" + macro("space-description") + "</p>")
		+ "<blogpost title='A Post' date='2024-03-01'><body><![CDATA[<p>Posted.</p>]]></body></blogpost></space>"
		+ "<space key='~user' name='Ulla User'><home title='Ulla'><![CDATA[" + macro("profile-default") + "]]></home>" + page("Posts", macro("zen-blog-posts"))
		+ "</space>");

	private static String page(String aTitle, String aBody)
	{
		// The body sits in CDATA so the macro markup reaches the page as text and is not read as
		// part of the site markup.
		return "<page title='" + aTitle + "'><body><![CDATA[" + aBody + "]]></body></page>";
	}

	private static String quote(String aName, String theLabels)
	{
		// quote("Two", "quote good") gives the page "Quote Two" with labels quote and good and the
		// body <p>Quote two.</p>.
		return "<page title='Quote " + aName + "' labels='" + theLabels + "'><body><![CDATA[<p>Quote " + aName.toLowerCase() + ".</p>]]></body></page>";
	}

	private static String macro(String aName, String... theParameters)
	{
		StringBuilder macro = new StringBuilder("<ac:structured-macro ac:name=\"" + aName + "\">");
		// Parameters come as name, value pairs; the i + 1 bound drops a trailing name that has no
		// value.
		for (int i = 0; i + 1 < theParameters.length; i += 2)
			macro.append("<ac:parameter ac:name=\"").append(theParameters[i]).append("\">").append(theParameters[i + 1]).append("</ac:parameter>");
		return macro.append("</ac:structured-macro>").toString();
	}

	private static long id(String aTitle)
	{
		// Every lookup is in the ZEN space, so a title in the personal space cannot be used here.
		return ((PageManager) ContainerManager.getComponent("pageManager")).getPage("ZEN", aTitle).getId();
	}

	@Test
	public void includeSectionShowsTheNamedSectionsOfAnotherPage() throws Exception
	{
		String body = SITE.get("/display/ZEN/Include", "user").body;
		assertTrue(body, body.contains("<p>Intro text.</p>"));
		assertFalse(body, body.contains("More text."));
		// The second include on the page names the page itself, which the test expects to produce
		// this message.
		assertTrue(body, body.contains("Including content from the current page is not allowed."));
		// The pattern requires Quote One, the only page labelled news, to be the first included
		// page right after the macro's wrapper.
		assertTrue(body, body.matches("(?s).*include-multi-page-content\">\\s*<div class=\"included-page\"><p>Quote one.</p>.*"));
	}

	@Test
	public void randomContentShowsALabelledChildAndItsActionAnother() throws Exception
	{
		String body = SITE.get("/display/ZEN/Rotator", "user").body;
		// Either labelled quote may come up, so the check accepts both.
		assertTrue(body, body.contains("<p>Quote one.</p>") || body.contains("<p>Quote two.</p>"));
		String next = "/zen/page/renderrandomcontent.action?pageId=" + id("Quotes") + "&labels=quote+good&renderWithoutSections=true&currentPageId=";
		// With two matches, asking for another page after one of them should always give the
		// other.
		assertTrue(SITE.get(next + id("Quote One"), "user").body.contains("<p>Quote two.</p>"));
		assertTrue(SITE.get(next + id("Quote Two"), "user").body.contains("<p>Quote one.</p>"));
	}

	@Test
	public void randomContentInTurnWrapsAroundAndFailsWithoutAMatch() throws Exception
	{
		String next = "/zen/page/renderrandomcontent.action?pageId=" + id("Quotes") + "&nonRandom=true&renderWithoutSections=true&currentPageId=";
		// Without labels all three quotes match, and nonRandom steps in turn: after Three comes
		// Two, and after Two it wraps back to One. The answer is only the body div, whose
		// data-current-page-id carries the shown page's id for the next call.
		assertEquals("<div class=\"random-content-body\" data-current-page-id=\"" + id("Quote Two") + "\"><p>Quote two.</p></div>",
			SITE.get(next + id("Quote Three"), "user").body.trim());
		assertTrue(SITE.get(next + id("Quote Two"), "user").body.contains("<p>Quote one.</p>"));
		// labels=none matches no child, so the action should answer with an error.
		assertTrue(SITE.get(next + id("Quote Two") + "&labels=none", "user").body.contains("class=\"error\""));
	}

	@Test
	public void profileDefaultShowsTheOwnerOfAPersonalSpace() throws Exception
	{
		assertTrue(SITE.get("/display/~user", "user").body.contains("Ulla User</a> <span class=\"user-name\">user</span>"));
	}

	@Test
	public void theLoginFormLogsTheUserInAndRefusesAWrongPassword() throws Exception
	{
		assertTrue(SITE.get("/display/ZEN/Widgets", null).body.contains("simplelogin.action"));
		SiteHost.Answer refused = SITE.post("/zen/users/simplelogin.action", null, "os_username", "user", "os_password", "wrong", "os_destination", "/display/ZEN/Widgets");
		assertTrue(refused.body, refused.body.contains("Sorry, your username and password are incorrect."));
		// The default cookie handler keeps the session cookie the login sets, so the anonymous
		// requests that follow are made as the logged-in user.
		CookieHandler.setDefault(new CookieManager());
		try
		{
			SiteHost.Answer answer = SITE.post("/zen/users/simplelogin.action", null, "os_username", "user", "os_password", "user", "os_destination", "/display/ZEN/Widgets");
			assertEquals(302, answer.status);
			assertTrue(answer.location, answer.location.endsWith("/display/ZEN/Widgets"));
			assertTrue(SITE.get("/display/ZEN/Widgets", null).body.contains("Hello, Ulla User!"));
			// A destination on another host should be replaced by the site's root.
			assertEquals("http://127.0.0.1:" + SITE.getHost().getPort() + "/", SITE.post("/zen/users/simplelogin.action", null, "os_username", "user",
				"os_password", "user", "os_destination", "http://example.com/").location);
		}
		finally
		{
			// Cleared so that later requests carry no session; the check below expects the
			// anonymous greeting again.
			CookieHandler.setDefault(null);
		}
		assertTrue(SITE.get("/display/ZEN/Widgets", null).body.contains("Welcome!"));
	}

	@Test
	public void watchSpaceAddsAndRemovesTheSpaceWatch() throws Exception
	{
		String page = "/display/ZEN/Widgets";
		// In the page HTML the link's & is escaped as &amp;, while the request below uses a plain
		// &.
		assertTrue(SITE.get(page, "user").body.contains("addspacenotification.action?key=ZEN&amp;pageId=" + id("Widgets")));
		SiteHost.Answer added = SITE.get("/spaces/addspacenotification.action?key=ZEN&pageId=" + id("Widgets"), "user");
		assertTrue(added.location, added.location.endsWith("pageId=" + id("Widgets")));
		assertTrue(SITE.get(page, "user").body.contains("Stop watching this space"));
		// The watch belongs to "user", so the admin still sees the offer to watch.
		assertFalse(SITE.get(page, "admin").body.contains("Stop watching this space"));
		SITE.get("/spaces/removespacenotification.action?key=ZEN", "user");
		assertTrue(SITE.get(page, "user").body.contains("Watch this space"));
	}

	@Test
	public void theTimeZoneIsStoredAndShownBack() throws Exception
	{
		assertTrue(SITE.get("/display/ZEN/Widgets", "admin").body.contains("<option value=\"Europe/Paris\">(UTC+01:00) Europe/Paris</option>"));
		String answer = SITE.post("/zen/users/usertimezone.action", "admin", "userTimeZone", "Europe/Paris").body;
		assertTrue(answer, answer.contains("Your time zone was changed."));
		// An unknown zone is refused with an error.
		assertTrue(SITE.get("/zen/users/usertimezone.action?userTimeZone=Mars/Base", "admin").body.contains("No matching timezone was found."));
		// An empty value changes nothing and shows the zone stored earlier.
		assertTrue(SITE.get("/zen/users/usertimezone.action?userTimeZone=", "admin").body.contains("Your time zone: Europe/Paris"));
	}

	@Test
	public void theMailFormSendsItsFieldsAndNeedsARecipient() throws Exception
	{
		String form = SITE.get("/display/ZEN/Widgets", "user").body;
		// The recipient travels as a hidden field, and each extra field carries its label in
		// data-extra.
		assertTrue(form, form.contains("<input type=\"hidden\" name=\"to\" value=\"team@example.com\"/>"));
		assertTrue(form, form.contains("name=\"phone\" value=\"\" data-extra=\"Phone\""));
		String sent = SITE.post("/zen/mail/sendmail.action", null, "to", "team@example.com", "from", "ann@example.com", "fromName", "Ann",
			"subject", "Hello", "body", "A question.", "extraData", "Phone: 123").body;
		assertTrue(sent, sent.contains("Your message was sent."));
		File[] mail = new File(SITE.getHome(), "mail").listFiles();
		// This class never clears the mail folder, so exactly one file is expected here: the
		// message just sent.
		assertEquals(1, mail.length);
		String message = new String(Files.readAllBytes(mail[0].toPath()), StandardCharsets.UTF_8);
		// Headers must come first in this order, with the sender's name before the address,
		// followed by the body and the extra data.
		assertTrue(message, message.matches("(?s)To: team@example.com\nFrom: Ann <ann@example.com>\nSubject: Hello\n.*A question\\..*Phone: 123"));
		// A post without a to field should be refused.
		assertTrue(SITE.post("/zen/mail/sendmail.action", null, "subject", "Hello").body.contains("TO: email address is missing."));
	}

	@Test
	public void spaceDescriptionShowsTheTextAsWritten() throws Exception
	{
		String body = SITE.get("/display/ZEN/About", "user").body;
		// The site markup's &amp; reaches the description as a plain &, and the page shows it
		// escaped again as &amp;.
		assertTrue(body, body.contains("<p>Tips &amp; tricks</p>"));
	}

	@Test
	public void wrappersRenderedAtOnceKeepTheirOwnPage() throws Exception
	{
		SITE.get("/display/ZEN/Wrappers", "user");
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<SiteHost.Answer>> answers = new ArrayList<Future<SiteHost.Answer>>();
		// Forty requests alternate between a ZEN page and a page in the personal space, eight at a
		// time, so renders of the blog-posts wrapper overlap.
		for (int i = 0; i < 40; i++)
		{
			final String path = i % 2 == 0 ? "/display/ZEN/Wrappers" : "/display/~user/Posts";
			answers.add(pool.submit(() -> SITE.get(path, "user")));
		}
		pool.shutdown();
		// Futures are read in submit order, so an even index is a ZEN request and must link to
		// /display/ZEN, and an odd one to /display/~user.
		for (int i = 0; i < answers.size(); i++)
		{
			String body = answers.get(i).get().body;
			assertTrue(body, body.matches("(?s).*/display/" + (i % 2 == 0 ? "ZEN" : "~user") + "/\\d+/\\d+' class='blog-list-more-link.*"));
		}
	}

	@Test
	public void eachWrapperShowsItsHeaderAroundTheWrappedMacro() throws Exception
	{
		String body = SITE.get("/display/ZEN/Wrappers", "user").body;
		assertTrue(body, body.matches("(?s).*<h1[^>]*>Blog Posts</h1><div class=\"blog-posts\"><ul><li><a [^>]*>A Post</a>.*/display/ZEN/\\d+/\\d+' class='blog-list-more-link.*"));
		// The toc anchor is the page title joined to the heading text without its space:
		// Wrappers-PartA.
		assertTrue(body, body.matches("(?s).*<h3[^>]*>On this page</h3><div class=\"toc\"><ul><li class=\"toc-h2\"><a href=\"#Wrappers-PartA\">Part A</a>.*"));
		assertTrue(body, body.matches("(?s).*<h1[^>]*>Profile</h1><div class=\"profile\"><a [^>]*>Ulla User</a>.*"));
		// With max set to 1, the list should hold exactly one item.
		assertTrue(body, body.matches("(?s).*<h1[^>]*>Latest Updates</h1><div class=\"recently-updated\"><ul><li><a [^>]*>[^<]+</a></li></ul>.*"));
	}
}
