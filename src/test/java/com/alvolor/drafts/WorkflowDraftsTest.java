/*
 * Checks that, on a site with the workflow plugin declared beside a Zen-themed space, edits and
 * new content appear without a separate approval step. One test saves an edit to the home page
 * through the edit screen and reads the space's display page as admin. The other creates a blog
 * post and a page through the create screens; each first loads the create form to read the draftId
 * it must post back.
 */
package com.alvolor.drafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.SiteHost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.spring.container.ContainerManager;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * With the workflow add-on installed its approvals stand for drafts: an edit is saved at once.
 */
public class WorkflowDraftsTest
{
	@ClassRule
	public static final SiteHost SITE = new SiteHost("<plugin key='com.comalatech.workflow'/>"
		+ "<space key='ZEN' name='Zen' theme='com.alvolor:zen-theme'><home title='Home'><![CDATA[<p>Home</p>]]></home></space>");

	@Test
	public void anEditIsSavedAtOnce() throws Exception
	{
		// The edit names the page by id and claims it was made from version 1, which the test
		// expects the freshly declared home page to be.
		String id = ((PageManager) ContainerManager.getComponent("pageManager")).getPage("ZEN", "Home").getIdAsString();
		SITE.post("/pages/doeditpage.action", "user", "pageId", id, "originalVersion", "1", "title", "Home", "wysiwygContent", "<p>approved later</p>");
		assertTrue(SITE.get("/display/ZEN", "admin").body.contains("approved later"));
	}

	@Test
	public void aPostAndAPageAreCreated() throws Exception
	{
		// A 302 is the expected redirect after a successful create; each post carries the draftId
		// taken from its matching form.
		assertEquals(302, SITE.post("/pages/docreateblogpost.action", "user", "spaceKey", "ZEN", "draftId", draftId("/pages/createblogpost.action?spaceKey=ZEN"),
			"title", "Post", "wysiwygContent", "<p>p</p>").status);
		assertEquals(302, SITE.post("/pages/docreatepage.action", "user", "spaceKey", "ZEN", "draftId", draftId("/pages/createpage.action?spaceKey=ZEN"),
			"title", "Plan", "wysiwygContent", "<p>plan text</p>").status);
		assertTrue(SITE.get("/display/ZEN/Plan", "admin").body.contains("plan text"));
	}

	private static String draftId(String aForm) throws Exception
	{
		// With (?s) the pattern spans the whole body, so the body is replaced by the captured
		// digits alone: a form holding name="draftId" value="42" yields "42". The greedy leading
		// .* keeps the last such field, and a body without one comes back unchanged.
		return SITE.get(aForm, "user").body.replaceAll("(?s).*name=\"draftId\" value=\"(\\d+)\".*", "$1");
	}
}
