package com.alvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The host loads the plug-in from its descriptor, creates every module and serves it: a page of
 * a Zen space comes through the theme's layout with its macros rendered, and the plug-in's
 * actions answer, behind the host's login and administrator rules.
 */
public class HostStartTest
{
	/**
	 * As a ClassRule, one host serves every test of the class, so they share its data.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<space key='ZEN' name='Zen Space' theme='com.alvolor:zen-theme' administrators='admin'>"
		+ "<home title='Zen Home'><![CDATA[<ac:structured-macro ac:name=\"zen-bin\"><ac:parameter ac:name=\"\">News</ac:parameter>"
		+ "<ac:rich-text-body><p>Boxed news.</p></ac:rich-text-body></ac:structured-macro>]]></home></space>");

	@Test
	public void everyModuleIsCreated()
	{
		// "[]" means no module failed to be created; otherwise the failures show in the assertion
		// message.
		assertEquals("[]", SITE.getHost().getFailures().toString());
	}

	@Test
	public void aZenPageShowsItsMacrosInTheLayout() throws Exception
	{
		SiteHost.Answer answer = SITE.get("/display/ZEN", "user");
		assertEquals(200, answer.status);
		assertTrue(answer.body, answer.body.contains("class=\"zen\""));
		// (?s) lets .* cross line breaks, and the pattern also checks that the header comes before
		// the body.
		assertTrue(answer.body, answer.body.matches("(?s).*zen-bin-header\">News<.*Boxed news.*"));
	}

	@Test
	public void anActionAnswersBehindTheAdministratorRule() throws Exception
	{
		SiteHost.Answer answer = SITE.get("/zen/users/setfullwidth.action?url=/display/ZEN", "user");
		// The redirect back to the url parameter is seen as a 302 because send does not follow
		// redirects.
		assertEquals(302, answer.status);
		assertTrue(answer.location, answer.location.endsWith("/display/ZEN"));
		// Anonymous callers are sent to the login page, while a plain user is refused with 403.
		assertTrue(SITE.get("/admin/zen/zenlicense.action", null).location.contains("/login.action?os_destination="));
		assertEquals(403, SITE.get("/admin/zen/zenlicense.action", "user").status);
	}
}
