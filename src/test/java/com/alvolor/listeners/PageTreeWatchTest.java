/*
 * Tests page-tree watching: users start and stop watching a page's subtree through the Zen watch
 * actions, changes are made below that tree, and the mail files the host writes are read back per
 * recipient. The site declares three extra users and a space with nested pages. Each test starts
 * by draining the mail folder, and every mail check drains it again, so each assertion sees only
 * the mail sent since the previous read. Manager-level changes run through as, which sets the
 * acting user on the thread, and edit, which saves a page against a clone of its earlier state.
 */
package com.alvolor.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;

/**
 * Watching a page tree through the page's watch actions, and the mail that changes below the
 * tree send through the host's mail server. Comments, attachments, moves and an edit saved without
 * "Notify watchers" go through the host's screens; other edits and new pages are made through the
 * host's managers as another user, as the editing screens (tested with the drafts) make them.
 */
public class PageTreeWatchTest
{
	/**
	 * Parent holds Child and Secret, and Quiet holds Quiet Child; the tests rely on Elsewhere
	 * being outside Parent so that moving it enters the tree.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(user("watcher") + user("direct") + user("outsider")
		+ "<space key='ZEN' name='Zen Space' theme='com.alvolor:zen-theme'><home title='Home'/>"
		+ "<page title='Parent'><page title='Child'/><page title='Secret'/></page><page title='Elsewhere'/>"
		+ "<page title='Quiet'><page title='Quiet Child'/></page></space>");

	private static String user(String aName)
	{
		return "<user name='" + aName + "' fullName='" + aName + "' email='" + aName + "@example.com' password='" + aName + "'/>";
	}

	@Before
	public void clearMail()
	{
		// The returned list is discarded; the call only deletes whatever earlier tests left in the
		// mail folder.
		mails();
	}

	@Test
	public void theWatcherGetsOneMailForEachChangeBelowTheTree() throws Exception
	{
		// Watching starts with a plain GET, which should redirect back to the watched page.
		SiteHost.Answer answer = SITE.get("/zen/watch/startwatchingpagetree.action?entityId=" + page("Parent").getId(), "watcher");
		assertTrue(answer.location, answer.status == 302 && answer.location.endsWith("pageId=" + page("Parent").getId()));
		// "direct" watches the tree and also watches Child itself through the notification
		// manager.
		SITE.get("/zen/watch/startwatchingpagetree.action?entityId=" + page("Parent").getId(), "direct");
		notificationManager().addContentNotification(userAccessor().getUser("direct"), page("Child"));
		// Held in a final local so the lambdas below can capture it; later edits reuse this
		// instance.
		final Page child = page("Child");

		// An edit made through the page manager as "user" should give the tree watcher exactly one
		// mail, with the author, the space and part of the new text.
		as("user", () -> edit(child, "<p>New words.</p>"));
		assertOneMail("watcher", "Subject: Zen Space > Child", "Ulla User edited a page in Zen Space", "New");
		SITE.post("/zen/comments/savecomment.action", "user", "pageId", child.getIdAsString(), "content", "<p>Nice page.</p>");
		assertOneMail("watcher", "Subject: Zen Space > Child", "Ulla User commented on Child in Zen Space", "Nice page.");
		// The file goes up as the multipart field file_0; the expected mail names it as version 1.
		SITE.upload("/pages/doattachfile.action?pageId=" + child.getId(), "user", "file_0", "notes.txt", "notes".getBytes(StandardCharsets.UTF_8));
		assertOneMail("watcher", "Subject: Zen Space > Child", "Ulla User attached notes.txt (version 1) to Child in Zen Space");
		assertEquals(0, mailsTo("direct", mails()).size());

		// A new page under Child, two levels below the watched Parent, should also reach the
		// watcher.
		as("user", () -> {
			Page grandchild = new Page();
			grandchild.setSpace(child.getSpace());
			grandchild.setParent(child);
			grandchild.setTitle("Grandchild");
			grandchild.setBodyAsString("<p>Small.</p>");
			// A null original makes this save a creation rather than an edit.
			pageManager().saveContentEntity(grandchild, null, new DefaultSaveContext());
		});
		assertOneMail("watcher", "Subject: Zen Space > Grandchild", "Ulla User added a page to Zen Space", "Small.");
		SITE.post("/pages/domovepage.action", "user", "pageId", page("Elsewhere").getIdAsString(), "newParentPageId", page("Parent").getIdAsString());
		// The body shows the old and new parents with > escaped as &gt;, while the subject line
		// keeps a plain >.
		assertOneMail("watcher", "Subject: Zen Space > Elsewhere", "From Zen Space &gt; Home to Zen Space &gt; Parent.");
	}

	@Test
	public void noMailAfterStopNorForMinorEditsOrTheWatchersOwnChanges() throws Exception
	{
		long quiet = page("Quiet").getId();
		SITE.get("/zen/watch/startwatchingpagetree.action?entityId=" + quiet, "watcher");
		SITE.get("/zen/watch/startwatchingpagetree.action?entityId=" + quiet, "user");
		// Saved through the screen with overwrite but no notify flag, so this edit should send
		// nothing.
		SITE.post("/pages/doeditpage.action", "user", "pageId", page("Quiet Child").getIdAsString(), "overwrite", "true", "wysiwygContent", "<p>Minor.</p>");
		// "user" also watches Quiet, so this mail should reach the watcher but not the author of
		// the change.
		as("user", () -> edit(page("Quiet Child"), "<p>Own.</p>"));
		List<String> mails = mails();
		assertEquals(mails.toString(), 1, mailsTo("watcher", mails).size());
		assertEquals(0, mailsTo("user", mails).size());

		assertEquals(302, SITE.get("/zen/watch/stopwatchingpagetree.action?entityId=" + quiet, "watcher").status);
		as("user", () -> edit(page("Quiet Child"), "<p>After stop.</p>"));
		assertEquals(0, mailsTo("watcher", mails()).size());
		// Without a user the watch action should redirect to the login page.
		assertTrue(SITE.get("/zen/watch/startwatchingpagetree.action?entityId=" + quiet, null).location.contains("/login.action"));
	}

	@Test
	public void thePageToolsOfferOnlyTheWatchThatApplies() throws Exception
	{
		// The link texts are matched with their surrounding > and < so that each checks one exact
		// link.
		String before = SITE.get("/display/ZEN/Quiet", "direct").body;
		assertTrue(before, before.contains(">Watch page tree<") && !before.contains("Stop watching page tree"));
		SITE.get("/zen/watch/startwatchingpagetree.action?entityId=" + page("Quiet").getId(), "direct");
		String after = SITE.get("/display/ZEN/Quiet", "direct").body;
		assertTrue(after, after.contains(">Stop watching page tree<") && !after.contains(">Watch page tree<"));
	}

	@Test
	public void aWatcherWhoMayNotViewThePageGetsNone() throws Exception
	{
		// "outsider" watches Parent, then Secret is made viewable by "user" alone; of the two
		// edits below, only the one to Child should reach the outsider.
		SITE.get("/zen/watch/startwatchingpagetree.action?entityId=" + page("Parent").getId(), "outsider");
		ContentPermissionSet view = new ContentPermissionSet("View");
		view.getUserNames().add("user");
		page("Secret").setContentPermissionSet("View", view);
		as("user", () -> edit(page("Secret"), "<p>Hidden.</p>"));
		as("user", () -> edit(page("Child"), "<p>Open.</p>"));
		List<String> mails = mailsTo("outsider", mails());
		assertEquals(mails.toString(), 1, mails.size());
		assertTrue(mails.get(0), mails.get(0).contains("Subject: Zen Space > Child"));
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so the lambdas can call code that
	 * declares them.
	 */
	private interface Change
	{
		void run() throws Exception;
	}

	/** Makes the change as the user, as the host's screens do for a logged-in user. */
	private static void as(String aUser, Change aChange) throws Exception
	{
		// Manager-level saves take their author from this thread-local, as the screens do for a
		// logged-in user.
		AuthenticatedUserThreadLocal.set(userAccessor().getUser(aUser));
		try
		{
			aChange.run();
		}
		finally
		{
			// Reset in finally so that a failing change does not leave the user on the thread for
			// later code.
			AuthenticatedUserThreadLocal.reset();
		}
	}

	private static void edit(Page aPage, String aBody)
	{
		// The clone keeps the state before the change, and the manager receives both the old and
		// the new page.
		Page original = (Page) aPage.clone();
		aPage.setBodyAsString(aBody);
		pageManager().saveContentEntity(aPage, original, new DefaultSaveContext());
	}

	private static void assertOneMail(String aUser, String... theTexts)
	{
		List<String> mails = mailsTo(aUser, mails());
		// The message lists the mails found, so a failure shows what actually arrived.
		assertEquals(mails.toString(), 1, mails.size());
		for (String text : theTexts)
			assertTrue(mails.get(0), mails.get(0).contains(text));
	}

	/** The messages the host's mail server has written since the last call; they are removed. */
	private static List<String> mails()
	{
		List<String> mails = new ArrayList<String>();
		// listFiles gives null when the folder does not exist yet; that case counts as no mail.
		File[] files = new File(SITE.getHome(), "mail").listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			try
			{
				mails.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
			catch (java.io.IOException e)
			{
				// Wrapped as unchecked so that callers and the @Before method need not declare
				// IOException.
				throw new IllegalStateException(e);
			}
			// Each file is deleted once read; this is what makes the next call see only newer
			// mail.
			file.delete();
		}
		return mails;
	}

	private static List<String> mailsTo(String aUser, List<String> theMails)
	{
		List<String> found = new ArrayList<String>();
		for (String mail : theMails)
			if (mail.startsWith("To: " + aUser + "@example.com\n"))
				found.add(mail);
		return found;
	}

	private static Page page(String aTitle)
	{
		// Looked up again on every call by space key and title, so each call reflects the current
		// stored page.
		return pageManager().getPage("ZEN", aTitle);
	}

	private static PageManager pageManager()
	{
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	private static UserAccessor userAccessor()
	{
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
	}

	private static NotificationManager notificationManager()
	{
		return (NotificationManager) ContainerManager.getComponent("notificationManager");
	}
}
