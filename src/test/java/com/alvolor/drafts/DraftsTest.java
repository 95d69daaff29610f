/*
 * Checks that an edit is kept as the editor's draft until published. The host has two spaces: ZEN,
 * with drafts, and OFF, where a space setting turns drafts off. Each test works on pages of its
 * own so the tests do not disturb one another. Tests post the editor forms as different users,
 * then check the viewed page, what each user's editor shows, or the page object from the
 * container's pageManager. Posting with overwrite=Save writes a new version at once, which the
 * conflict tests use to move a page past the version a draft started from. Some tests set a page's
 * modifier or a draft's creator to a user named gone, who is not declared in the host.
 */
package com.alvolor.drafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.SiteHost;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.spring.container.ContainerManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Create, edit with drafts, publish, the draft lists and who else is editing, through the host:
 * an edit is kept as the editor's draft until it is published.
 */
public class DraftsTest
{
	/**
	 * writer is declared here and used by only one test, so its draft count starts at none. The
	 * two Twice posts differ only in date, for the re-dating test.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<user name='writer' fullName='Wendy Writer' email='w@example.com' password='writer'/>"
		+ "<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme' administrators='admin'><home title='Home'><![CDATA[<p>Home</p>]]></home>"
		+ page("Notes") + page("Clash") + page("Gone") + page("Orphan") + page("Old") + page("One") + page("Two") + page("Doomed") + page("Listed") + page("Kept") + page("Named") + page("Hidden")
		+ post("Old Post", "2020-03-04") + post("Copier", "2021-01-01") + post("Twice", "2022-02-03") + post("Twice", "2022-02-05")
		+ "<template name='Meeting'><![CDATA[<p>Meeting on <at:var at:name=\"day\"/></p>]]></template></space>"
		+ "<space key='OFF' name='Off' theme='com.alvolor:zen-theme'><home title='Off Home'><![CDATA[<p>Off</p>]]></home>"
		+ page("Direct") + "<setting key='com.alvolor.drafts.disabled' value='true'/></space>");

	private static String page(String aTitle)
	{
		// Each body has two paragraphs, "<title> one" and "<title> two"; tests look for or replace
		// these.
		return "<page title='" + aTitle + "'><body><![CDATA[<p>" + aTitle + " one</p>\n<p>" + aTitle + " two</p>]]></body></page>";
	}

	private static String post(String aTitle, String aDate)
	{
		return "<blogpost title='" + aTitle + "' date='" + aDate + "'><body><![CDATA[<p>" + aTitle + "</p>]]></body></blogpost>";
	}

	private static AbstractPage find(String aSpaceKey, String aTitle)
	{
		// Goes through the container's pageManager, so it sees pages as the actions left them.
		return ((PageManager) ContainerManager.getComponent("pageManager")).getPage(aSpaceKey, aTitle);
	}

	private static String id(String aTitle)
	{
		return find("ZEN", aTitle).getIdAsString();
	}

	/** Saves the text as the user's edit of the page, as the editor's form does. */
	private static SiteHost.Answer edit(String aTitle, String aUser, String aText, String... moreFields) throws Exception
	{
		// originalVersion is the page's current version, so each edit starts from the latest.
		// Extra fields such as overwrite or revert are appended after the standard ones.
		String[] fields = { "pageId", id(aTitle), "originalVersion", "" + find("ZEN", aTitle).getVersion(), "title", aTitle, "wysiwygContent", aText };
		String[] all = new String[fields.length + moreFields.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(moreFields, 0, all, fields.length, moreFields.length);
		return SITE.post("/pages/doeditpage.action", aUser, all);
	}

	private static String draftId(String aForm) throws Exception
	{
		// The create forms hand out a draft id in a hidden field, read here as user.
		Matcher matcher = Pattern.compile("name=\"draftId\" value=\"(\\d+)\"").matcher(SITE.get(aForm, "user").body);
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	@Test
	public void aNewPageOrPostKeepsItsTextAsTheDraftAndATakenTitleIsRefused() throws Exception
	{
		// With a draft id, the created page keeps its text as user's draft: the view lacks it and
		// user's editor shows it. Creating the same title again is refused.
		assertEquals(302, SITE.post("/pages/docreatepage.action", "user", "spaceKey", "ZEN", "draftId", draftId("/pages/createpage.action?spaceKey=ZEN"),
			"title", "Plan", "wysiwygContent", "<p>plan text</p>").status);
		assertFalse(SITE.get("/display/ZEN/Plan", "admin").body.contains("plan text"));
		assertTrue(SITE.get("/pages/editpage.action?pageId=" + id("Plan"), "user").body.contains("plan text"));
		assertTrue(SITE.post("/pages/docreatepage.action", "user", "spaceKey", "ZEN", "title", "Plan").body.contains("already exists"));

		String post = draftId("/pages/createblogpost.action?spaceKey=ZEN");
		assertEquals(302, SITE.post("/pages/docreateblogpost.action", "user", "spaceKey", "ZEN", "draftId", post, "title", "News", "wysiwygContent", "<p>n</p>").status);
		// Both News posts fall on today's date, so the second is refused with the "on this date"
		// message.
		assertTrue(SITE.post("/pages/docreateblogpost.action", "user", "spaceKey", "ZEN", "title", "News").body.contains("already exists on this date"));
	}

	@Test
	public void aPageIsCreatedFromAFormWithoutADraft() throws Exception
	{
		// A create without draftId still succeeds with a redirect.
		assertEquals(302, SITE.post("/pages/docreatepage.action", "user", "spaceKey", "ZEN", "title", "Undrafted", "wysiwygContent", "<p>u</p>").status);
	}

	@Test
	public void theBlogEditorCopiesOnlyAPageTheUserMayView() throws Exception
	{
		// copyPageId asks the blog editor to fill in the content of the page Hidden.
		String editor = "/pages/editblogpost.action?pageId=" + ((PageManager) ContainerManager.getComponent("pageManager"))
			.getBlogPost("ZEN", "Copier", new GregorianCalendar(2021, Calendar.JANUARY, 1)).getIdAsString() + "&copyPageId=" + id("Hidden");
		assertTrue(SITE.get(editor, "user").body.contains("Hidden one"));
		// The admin saves Hidden viewable by admin only, so the same copy request from user no
		// longer gets its text.
		edit("Hidden", "admin", "<p>Hidden one</p>", "overwrite", "Save", "viewPermissionsUsers", "admin");
		assertFalse(SITE.get(editor, "user").body.contains("Hidden one"));
	}

	@Test
	public void aTemplateFillsTheEditorAndNoTemplateGoesToTheEmptyOne() throws Exception
	{
		// The greedy (?s).* keeps the last templateId on the page; posting a value for day then
		// fills the template into the editor.
		String templateId = SITE.get("/pages/createpage.action?spaceKey=ZEN", "user").body.replaceAll("(?s).*templateId=(\\d+).*", "$1");
		assertTrue(SITE.get("/pages/pagevariables.action?spaceKey=ZEN&templateId=" + templateId, "user").body.contains("name=\"variableValues.day\""));
		assertTrue(SITE.post("/pages/dopagevariables.action", "user", "spaceKey", "ZEN", "templateId", templateId, "variableValues.day", "Monday")
			.body.contains("Meeting on Monday"));
		// An id with no template behind it redirects to the plain create page.
		assertTrue(SITE.get("/pages/pagevariables.action?spaceKey=ZEN&templateId=1", "user").location.contains("/pages/createpage.action?spaceKey=ZEN"));
	}

	@Test
	public void anEditIsTheEditorsDraftUntilItIsRevertedOrPublished() throws Exception
	{
		// The edit is user's draft only: user's editor shows it, while admin's editor and the view
		// do not.
		assertEquals(302, edit("Notes", "user", "<p>Notes one</p>\n<p>Notes changed</p>").status);
		assertTrue(SITE.get("/pages/editpage.action?pageId=" + id("Notes"), "user").body.contains("Notes changed"));
		assertFalse(SITE.get("/pages/editpage.action?pageId=" + id("Notes"), "admin").body.contains("Notes changed"));
		assertFalse(SITE.get("/display/ZEN/Notes", "admin").body.contains("Notes changed"));

		// Posting revert drops the draft, so user's editor shows the page text again.
		edit("Notes", "user", "", "revert", "Revert");
		assertFalse(SITE.get("/pages/editpage.action?pageId=" + id("Notes"), "user").body.contains("Notes changed"));

		edit("Notes", "user", "<p>Notes published</p>");
		// Publishing writes the draft as version 2 of the page.
		assertEquals(302, SITE.post("/pages/publishpage.action", "user", "pageId", id("Notes")).status);
		assertTrue(SITE.get("/display/ZEN/Notes", "admin").body.contains("Notes published"));
		assertEquals(2, find("ZEN", "Notes").getVersion());
	}

	@Test
	public void aDraftFromAnOldVersionPublishesItsText() throws Exception
	{
		edit("Old", "admin", "<p>Old newer</p>", "overwrite", "Save");
		// Version 1 is from before the admin's save. The draft taken from it carries "Old two",
		// which the page shows only once published.
		String first = ((PageManager) ContainerManager.getComponent("pageManager")).getOtherVersion(find("ZEN", "Old"), 1).getIdAsString();
		assertEquals(302, SITE.post("/zen/drafts/createdraftfromhistory.action", "user", "pageId", id("Old"), "historicalPageId", first).status);
		assertFalse(SITE.get("/display/ZEN/Old", "admin").body.contains("Old two"));
		SITE.post("/pages/publishpage.action", "user", "pageId", id("Old"));
		assertTrue(SITE.get("/display/ZEN/Old", "admin").body.contains("Old two"));
	}

	@Test
	public void aConflictingEditByAnotherUserIsRefusedAtPublish() throws Exception
	{
		// user's draft starts from version 1, then the admin saves version 2. Publish names the
		// version now, bulk publish names the admin, and the admin's text stays.
		edit("Clash", "user", "<p>Clash one</p>\n<p>Clash by user</p>");
		edit("Clash", "admin", "<p>Clash one</p>\n<p>Clash by admin</p>", "overwrite", "Save");
		assertTrue(SITE.post("/pages/publishpage.action", "user", "pageId", id("Clash")).body.contains("is at version 2 now"));
		SiteHost.Answer bulk = SITE.post("/zen/drafts/bulkpublish.action", "user", "pageId", id("Clash"), "publishPageIds", id("Clash"));
		assertTrue(bulk.body, bulk.body.contains("Ada Admin published a newer version"));
		assertTrue(SITE.get("/display/ZEN/Clash", "admin").body.contains("Clash by admin"));
	}

	@Test
	public void aDraftKeepsItsBaseVersionThroughASectionEditAndARenameSoTheConflictIsRefused() throws Exception
	{
		String id = id("Kept");
		edit("Kept", "user", "<p>Kept one</p>\n<p>Kept by user</p>");
		edit("Kept", "admin", "<p>Kept one</p>\n<p>Kept by admin</p>", "overwrite", "Save");
		// Neither the section edit nor the rename moves the draft's base version up to the latest,
		// so publishing is still refused, with the page at version 3.
		SITE.post("/zen/page/doeditpagesection.action", "user", "pageId", id, "wysiwygContent", "<p>Kept one</p>\n<p>Kept by user again</p>");
		SITE.post("/zen/drafts/savecontenttitle.action", "user", "pageId", id, "title", "Kept renamed");
		assertTrue(SITE.post("/pages/publishpage.action", "user", "pageId", id).body.contains("is at version 3 now"));
	}

	@Test
	public void aRenameToATakenTitleIsRefusedAndTheTitleStays() throws Exception
	{
		// Clash already exists in ZEN, so the rename is refused and Named keeps its title.
		assertTrue(SITE.post("/zen/drafts/savecontenttitle.action", "user", "pageId", id("Named"), "title", "Clash").body.contains("already exists"));
		assertEquals("Named", find("ZEN", "Named").getTitle());
	}

	@Test
	public void aPostIsRenamedToATitleOfTodayButNotReDatedOntoAPostOfItsTitle() throws Exception
	{
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		SITE.post("/pages/docreateblogpost.action", "user", "spaceKey", "ZEN", "draftId", draftId("/pages/createblogpost.action?spaceKey=ZEN"),
			"title", "Fresh", "wysiwygContent", "<p>f</p>");
		AbstractPage old = pageManager.getBlogPost("ZEN", "Old Post", new GregorianCalendar(2020, Calendar.MARCH, 4));
		// A Fresh post exists today, but Old Post keeps its 2020 date, so renaming it Fresh is
		// allowed and the post's title reads Fresh.
		assertEquals(302, SITE.post("/zen/drafts/saveblogcontenttitle.action", "user", "pageId", old.getIdAsString(), "title", "Fresh").status);
		assertEquals("Fresh", old.getTitle());
		String later = pageManager.getBlogPost("ZEN", "Twice", new GregorianCalendar(2022, Calendar.FEBRUARY, 5)).getIdAsString();
		// Moving the later Twice onto the date of the earlier one would give two posts of one
		// title on one day, so it is refused.
		assertTrue(SITE.post("/zen/drafts/saveblogcontentdate.action", "user", "pageId", later, "postingDateString", "2022-02-03").body
			.contains("already exists on the new date"));
	}

	@Test
	public void twoDraftsArePublishedTogether() throws Exception
	{
		edit("One", "user", "<p>One done</p>");
		edit("Two", "user", "<p>Two done</p>");
		assertFalse(SITE.get("/display/ZEN/One", "admin").body.contains("One done"));
		// publishPageIds is repeated, once per page, so a single request publishes both drafts.
		assertEquals(200, SITE.post("/zen/drafts/bulkpublish.action", "user", "pageId", id("One"), "publishPageIds", id("One"), "publishPageIds", id("Two")).status);
		assertTrue(SITE.get("/display/ZEN/One", "admin").body.contains("One done"));
		assertTrue(SITE.get("/display/ZEN/Two", "admin").body.contains("Two done"));
	}

	@Test
	public void withDraftsOffAnEditIsSavedAtOnce() throws Exception
	{
		AbstractPage page = find("OFF", "Direct");
		// OFF has drafts disabled, so the same edit form writes the page at once and the view
		// shows it.
		SITE.post("/pages/doeditpage.action", "user", "pageId", page.getIdAsString(), "originalVersion", "1", "title", "Direct", "wysiwygContent", "<p>at once</p>");
		assertTrue(SITE.get("/display/OFF/Direct", "admin").body.contains("at once"));
	}

	@Test
	public void theDraftListsShowTheDraftAndASpaceAdministratorDiscardsIt() throws Exception
	{
		edit("Listed", "writer", "<p>Listed draft</p>");
		// writer's draft shows in their own list and draftcount answers 1 as plain text. The
		// space's draft list is for administrators, so user gets 403.
		assertTrue(SITE.get("/users/viewmydrafts.action", "writer").body.contains(">Listed</a>"));
		assertEquals("1", SITE.get("/zen/drafts/draftcount.action", "writer").body.trim());
		assertEquals(403, SITE.get("/zen/space/managedrafts.action?key=ZEN", "user").status);
		String list = SITE.get("/zen/space/managedrafts.action?key=ZEN", "admin").body;
		// The regex takes the draftIds checkbox value right before " Listed"; discarding it brings
		// writer's count to 0.
		String draftId = list.replaceAll("(?s).*name=\"draftIds\" value=\"(\\d+)\"/> Listed.*", "$1");
		SITE.post("/zen/space/discarddrafts.action", "admin", "key", "ZEN", "draftIds", draftId);
		assertEquals("0", SITE.get("/zen/drafts/draftcount.action", "writer").body.trim());
	}

	@Test
	public void discardingWithNoDraftSelectedShowsTheList() throws Exception
	{
		// With no draftIds posted, the discard action still answers 200 with the list.
		assertEquals(200, SITE.post("/zen/space/discarddrafts.action", "admin", "key", "ZEN").status);
	}

	@Test
	public void removingAPageTakesItsDraft() throws Exception
	{
		// The admin's draft of Doomed is listed, and removing the page takes it off the list as
		// well.
		edit("Doomed", "admin", "<p>Doomed draft</p>");
		assertTrue(SITE.get("/zen/space/managedrafts.action?key=ZEN", "admin").body.contains("Doomed"));
		assertEquals(302, SITE.post("/pages/doremovepage.action", "admin", "pageId", id("Doomed")).status);
		assertFalse(SITE.get("/zen/space/managedrafts.action?key=ZEN", "admin").body.contains("Doomed"));
	}

	@Test
	public void theHeartbeatNamesTheOtherEditor() throws Exception
	{
		String activity = "/json/startheartbeatactivity.action?draftType=page&spaceKey=ZEN&contentId=" + id("Home");
		// admin starts editing first, so user's start names the admin as another editor; the
		// heartbeat itself then answers with a time field.
		SITE.get(activity, "admin");
		assertTrue(SITE.get(activity, "user").body.contains("\"fullName\":\"Ada Admin\""));
		assertTrue(SITE.get("/json/heartbeat.action", "user").body.contains("\"time\""));
	}

	@Test
	public void theHeartbeatAndPublishNameAPublisherWhoseAccountIsGone() throws Exception
	{
		edit("Gone", "user", "<p>Gone one</p>\n<p>Gone by user</p>");
		edit("Gone", "admin", "<p>Gone one</p>\n<p>Gone by admin</p>", "overwrite", "Save");
		// The modifier is set on the object from pageManager to gone, who has no account here. The
		// heartbeat and the bulk-publish message then give "gone" in place of a full name.
		find("ZEN", "Gone").setLastModifier(new ConfluenceUserImpl("gone", "Gus Gone", "gone@example.com"));
		String activity = SITE.get("/json/startheartbeatactivity.action?draftType=page&spaceKey=ZEN&contentId=" + id("Gone"), "user").body;
		assertTrue(activity, activity.contains("\"fullName\":\"gone\""));
		assertTrue(SITE.post("/zen/drafts/bulkpublish.action", "user", "pageId", id("Gone"), "publishPageIds", id("Gone")).body.contains("gone published a newer version"));
	}

	@Test
	public void theEditorsNameTheDraftOfAUserWhoseAccountIsGone() throws Exception
	{
		edit("Orphan", "admin", "<p>Orphan draft</p>");
		AbstractPage page = find("ZEN", "Orphan");
		((DraftManager) ContainerManager.getComponent("draftManager")).findDraft(page.getId(), "admin", "page", "ZEN")
			.setCreator(new ConfluenceUserImpl("gone", "Gus Gone", "gone@example.com"));
		// The admin's draft now has the creator gone, so user's page editor names gone as holding
		// another draft.
		String editor = SITE.get("/zen/drafts/editcontent.action?pageId=" + page.getIdAsString(), "user").body;
		assertTrue(editor, editor.contains("gone also has a draft of this page."));
		AbstractPage post = ((PageManager) ContainerManager.getComponent("pageManager")).getBlogPost("ZEN", "Copier", new GregorianCalendar(2021, Calendar.JANUARY, 1));
		// Posting with originalVersion 1 as admin makes the admin's draft of the post, whose
		// creator is then replaced in the same way.
		SITE.post("/pages/doeditblogpost.action", "admin", "pageId", post.getIdAsString(), "originalVersion", "1", "title", "Copier", "wysiwygContent", "<p>Copier draft</p>");
		((DraftManager) ContainerManager.getComponent("draftManager")).findDraft(post.getId(), "admin", "blogpost", "ZEN")
			.setCreator(new ConfluenceUserImpl("gone", "Gus Gone", "gone@example.com"));
		editor = SITE.get("/zen/drafts/editblogcontent.action?pageId=" + post.getIdAsString(), "user").body;
		assertTrue(editor, editor.contains("gone also has a draft of this post."));
	}
}
