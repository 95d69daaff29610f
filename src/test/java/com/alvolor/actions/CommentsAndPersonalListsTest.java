/*
 * Drives the plug-in's comment, favourites, history and display-toggle actions over HTTP against
 * one host shared by the whole class. Results are checked either in the served answers or directly
 * in the host's stored pages and user settings, read through the container. Tests use separate
 * pages where they write comments, but favourites and history build up per user over the class.
 * The helpers find page ids by title, fetch the comment list as the plain user, resolve a
 * page-menu link, and pull the first regex group out of a body.
 */
package com.alvolor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.SiteHost;
import com.alvolor.core.Zen;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.spring.container.ContainerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * A page's comments, the user's favourites and history, and the personal display toggles, through
 * the host.
 */
public class CommentsAndPersonalListsTest
{
	/**
	 * CPL uses the Zen theme with admin as its only administrator, so 'user' is a plain member
	 * here. Talk and Closed each belong to one comment test, and Alpha, Beta and Gamma serve the
	 * lists and toggles.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost("<space key='CPL' name='Lists' theme='com.alvolor:zen-theme' administrators='admin'>"
		+ "<home title='Lists Home'><![CDATA[<p>Home.</p>]]></home>"
		+ "<page title='Alpha'><body><![CDATA[<p>A.</p>]]></body></page>"
		+ "<page title='Beta'><body><![CDATA[<p>B.</p>]]></body></page>"
		+ "<page title='Gamma'><body><![CDATA[<p>G.</p>]]></body></page>"
		+ "<page title='Talk'><body><![CDATA[<p>T.</p>]]></body></page>"
		+ "<page title='Closed'><body><![CDATA[<p>C.</p>]]></body></page></space>");

	@Test
	public void commentsAreAddedRepliedToEditedAndRemoved() throws Exception
	{
		// Only this test comments on Talk, so the first comment id found in the list is the one
		// just posted.
		long talk = id("Talk");
		// A successful save answers with a redirect, so only the status is checked; the new
		// comment's id is read back from the list view.
		assertEquals(302, SITE.post("/zen/comments/savecomment.action", "user", "pageId", "" + talk, "content", "<p>First words</p>").status);
		String comment = firstMatch("id=\"comment-(\\d+)\"", comments(talk));
		// parentId makes this admin's reply to the user's comment, and the redirect leads back to
		// the page view.
		SiteHost.Answer reply = SITE.post("/zen/comments/savecomment.action", "admin", "pageId", "" + talk, "parentId", comment,
			"content", "<p>An answer</p>");
		assertTrue(reply.location, reply.location.endsWith("/pages/viewpage.action?pageId=" + talk));
		// Passing commentId instead of parentId replaces the content of that existing comment.
		SITE.post("/zen/comments/savecomment.action", "user", "pageId", "" + talk, "commentId", comment, "content", "<p>Better words</p>");
		// The edited text must come before admin's reply, labelled as a reply, so both the edit
		// and the thread order are checked.
		assertTrue(comments(talk), comments(talk).matches("(?s).*Better words.*admin \\(reply to .*An answer.*"));
		assertFalse(comments(talk), comments(talk).contains("First words"));

		// Removing the parent comment must still leave the reply shown, as the next two assertions
		// check.
		SITE.post("/zen/comments/removecomment.action", "user", "pageId", "" + talk, "commentId", comment);
		assertFalse(comments(talk), comments(talk).contains("Better words"));
		assertTrue(comments(talk), comments(talk).contains("An answer"));
	}

	@Test
	public void whoMayNotCommentOrChangeACommentIsRefused() throws Exception
	{
		// On Closed only admin's comment is saved; every later attempt must leave no trace in the
		// list.
		long closed = id("Closed");
		SITE.post("/zen/comments/savecomment.action", "admin", "pageId", "" + closed, "content", "<p>Admin says</p>");
		String comment = firstMatch("id=\"comment-(\\d+)\"", comments(closed));
		// An anonymous post is not refused with a status but redirected to the login page, so the
		// Location header is checked.
		assertTrue(SITE.post("/zen/comments/savecomment.action", null, "pageId", "" + closed, "content", "<p>Anonymous</p>")
			.location.contains("/login.action"));
		// user may neither edit nor remove a comment written by admin; both requests answer 403.
		assertEquals(403, SITE.post("/zen/comments/savecomment.action", "user", "pageId", "" + closed, "commentId", comment,
			"content", "<p>Changed</p>").status);
		assertEquals(403, SITE.post("/zen/comments/removecomment.action", "user", "pageId", "" + closed, "commentId", comment).status);
		assertTrue(comments(closed), comments(closed).contains("Admin says") && !comments(closed).contains("Anonymous")
			&& !comments(closed).contains("Changed"));
	}

	@Test
	public void favouritesAreListedNewestFirst() throws Exception
	{
		// Favourites are added with GET requests; Beta goes in before Gamma, so newest-first puts
		// Gamma first.
		SITE.get("/labels/addfavourite.action?entityId=" + id("Beta"), "admin");
		SITE.get("/labels/addfavourite.action?entityId=" + id("Gamma"), "admin");
		String list = SITE.get("/users/viewmyfavourites.action", "admin").body;
		assertTrue(list, list.matches("(?s).*>Gamma</a>.*>Beta</a>.*"));
		assertFalse(list, list.contains(">Alpha<"));
		// user never adds favourites, so that user's list shows the empty message.
		assertTrue(SITE.get("/users/viewmyfavourites.action", "user").body.contains("You have no favourite pages."));
	}

	@Test
	public void historyListsViewedPagesNewestFirst() throws Exception
	{
		// Pages are viewed Gamma, Beta, Alpha, so newest-first lists Alpha, Beta, Gamma.
		for (String title : new String[] { "Gamma", "Beta", "Alpha" })
			SITE.get("/display/CPL/" + title, "user");
		String history = SITE.get("/zen/users/viewuserhistory.action", "user").body;
		// [^\n]* keeps each match inside one list line, so an item cannot borrow a link from the
		// next one.
		assertTrue(history, history.matches("(?s).*<ol class=\"history\">\\s*<li>[^\\n]*>Alpha</a></li>\\s*<li>[^\\n]*>Beta</a></li>\\s*<li>[^\\n]*>Gamma</a></li>.*"));
	}

	/** The page menu's links, as the layout shows them, switch the user's settings, return to the page, and the layout follows. */
	@Test
	public void displayTogglesFollowThePageMenuLinks() throws Exception
	{
		// The same context the layout builds for Alpha's page menu, so the tested links are the
		// ones user sees there.
		Page alpha = ((PageManager) ContainerManager.getComponent("pageManager")).getPage("CPL", "Alpha");
		UserAccessor users = (UserAccessor) ContainerManager.getComponent("userAccessor");
		ConfluenceUser user = users.getUser("user");
		WebInterfaceContext context = new WebInterfaceContext(alpha.getSpace(), alpha, user);
		// The disable-edits key appears twice: its first request turns the setting on and its
		// second turns it off. Each expected pair is full width then disabled edits after that
		// step, e.g. "false true" after the first toggle.
		String[] keys = { "zen-full-width-on", "zen-full-width-off", "zen-toggle-disable-edits", "zen-toggle-disable-edits" };
		String[] fullWidthAndDisabledEdits = { "true false", "false false", "false true", "false false" };
		for (int i = 0; i < keys.length; i++)
		{
			SiteHost.Answer answer = SITE.get(link(context, keys[i]), "user");
			assertTrue(answer.location, answer.location.endsWith(alpha.getUrlPath()));
			// The stored user settings are read directly and joined as "fullWidth disabledEdits"
			// to compare with the expected pair.
			assertEquals(keys[i], fullWidthAndDisabledEdits[i], users.getPropertySet(user).getBoolean("zen.display.full.width") + " "
				+ users.getPropertySet(user).getBoolean("zenDisableEdits"));
			String view = SITE.get(alpha.getUrlPath(), "user").body;
			// The layout must agree: full width shows as width: 100%, and disabled edits hide the
			// page design link, hence the negation.
			assertEquals(keys[i], fullWidthAndDisabledEdits[i], view.contains("width: 100%") + " " + !view.contains("zen-page-design"));
		}
	}

	private static String link(WebInterfaceContext aContext, String aKey)
	{
		// Returns the link of the item with that key; a key absent from the menu fails the test
		// with its name.
		for (WebItemModuleDescriptor item : Zen.getExtraMenuItemsForPage(aContext))
			if (item.getKey().equals(aKey))
				return item.getLink(aContext);
		throw new AssertionError("No page menu item " + aKey);
	}

	private static long id(String aTitle)
	{
		return ((PageManager) ContainerManager.getComponent("pageManager")).getPage("CPL", aTitle).getId();
	}

	private static String comments(long aPageId) throws Exception
	{
		// Always read as the plain user, so the list shows what that user may see.
		return SITE.get("/zen/comments/viewcomments.action?pageId=" + aPageId, "user").body;
	}

	private static String firstMatch(String aPattern, String aText)
	{
		// Fails with the whole text as message when nothing matches; otherwise returns group 1,
		// e.g. the digits of comment-42.
		Matcher matcher = Pattern.compile(aPattern).matcher(aText);
		assertTrue(aText, matcher.find());
		return matcher.group(1);
	}
}
