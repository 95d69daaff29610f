/*
 * Exercises the global, space and developer administration actions through one host seeded with
 * three spaces and an extra user sam who administers ZEN. Each test requests an action as admin,
 * sam, user or anonymously, then checks the status, the next form view, or the plug-in's own
 * state. That state is reached by reflection through pluginClass and call, because the plug-in's
 * classes come from its own class loader. A class of the same name loaded by the test would be a
 * different class, with separate static state.
 */
package com.alvolor.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.spring.container.ContainerManager;

/**
 * The administration screens through the host: global and space settings, the Zen layout pages,
 * developer settings and caches, stored settings, trashing a page, the member export, banners,
 * and the listener that drops cached settings when content changes.
 */
public class AdminScreensTest
{
	/**
	 * sam is in aug-members and editors and has two profile properties, one holding quotes for the
	 * export to escape. sam administers ZEN only, and PLAIN has no Zen theme.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<user name='sam' fullName='Sam Spade' email='sam@example.com' password='sam' groups='aug-members editors'>"
		+ "<property name='com.alvolor.user.company' value='Acme \"Widgets\"'/><property name='com.alvolor.user.city' value='Oslo'/></user>"
		+ "<space key='ZEN' name='Zen Space' theme='com.alvolor:zen-theme' administrators='admin sam'>"
		+ "<home title='Zen Home'><![CDATA[<p>Home</p>]]></home>"
		+ "<page title='Doomed'><body><![CDATA[<p>x</p>]]></body></page></space>"
		+ "<space key='MAST' name='Master Space' theme='com.alvolor:zen-theme' administrators='admin'/>"
		+ "<space key='PLAIN' name='Plain Space' administrators='admin'><page title='Plain Page'/></space>");

	@Test
	public void globalSettingsAreSavedAndShownNextTime() throws Exception
	{
		// hideToolbarGroups names one existing group and one that does not exist; the form later
		// warns only about the missing one.
		assertEquals(200, SITE.post("/admin/zen/savezensettingsglobal.action", "admin", "siteMasterSpaceKey", "MAST",
			"hideToolbarGroups", "editors, ghosts", "draftsDisabled", "disabled", "performanceProfiling", "true",
			"performanceOptimization", "off").status);
		String form = SITE.get("/admin/zen/zensettingsglobal.action", "admin").body;
		assertTrue(form, form.contains("value=\"MAST\" selected"));
		assertTrue(form, form.contains("value=\"disabled\" selected"));
		assertTrue(form, form.contains("name=\"performanceProfiling\" value=\"true\" checked"));
		assertTrue(form, form.contains("value=\"off\" selected"));
		assertTrue(form, form.contains("No group ghosts") && !form.contains("No group editors"));
		// Checks the saved master space in the plug-in's own state as well as in the form.
		assertEquals("MAST", ((Space) call("com.alvolor.model.ZenMaster", "getSiteMasterSpace")).getKey());
		assertEquals(403, SITE.get("/admin/zen/zensettingsglobal.action", "user").status);
		// sam administers a space but not the site, so the global save is refused.
		assertEquals(403, SITE.post("/admin/zen/savezensettingsglobal.action", "sam", "siteMasterSpaceKey", "ZEN").status);
	}

	@Test
	public void aSpaceAdministratorSavesTheSpaceSettings() throws Exception
	{
		// draftSharingUsername names no existing user, and the form shows No such user for it.
		assertEquals(200, SITE.post("/zen/space/savezensettingsspace.action", "sam", "key", "ZEN", "masterSpaceKey", "MAST",
			"menuSpaceKey", "MAST", "pageNumbersEnabled", "true", "draftSharingUsername", "nobody", "quickSearchSpaceOnly", "enabled").status);
		String form = SITE.get("/zen/space/zensettingsspace.action?key=ZEN", "sam").body;
		assertTrue(form, form.contains("<span class=\"current\">Master Space</span>"));
		assertTrue(form, form.contains("name=\"pageNumbersEnabled\" value=\"true\" checked"));
		assertTrue(form, form.contains("No such user"));
		// ZenSpace is the plug-in's own type, so its getters are also called by reflection on the
		// returned object.
		Object zenSpace = call("com.alvolor.model.ZenSpace", "get", "ZEN");
		assertEquals("MAST", ((Space) zenSpace.getClass().getMethod("getMasterSpace").invoke(zenSpace)).getKey());
		assertEquals(Boolean.TRUE, call("com.alvolor.theme.settings.ZenThemeSettings", "isQuickSearchSpaceOnly", "ZEN"));

		assertEquals(302, SITE.get("/zen/space/setspacebrand.action?key=ZEN&brand=juice", "sam").status);
		assertEquals("juice", zenSpace.getClass().getMethod("getBrandName").invoke(zenSpace));
		assertEquals(302, SITE.get("/zen/space/setspacemenu.action?key=ZEN&spaceKeyForMenu=MAST", "sam").status);
		assertEquals("MAST", call("com.alvolor.theme.settings.ZenThemeSettings", "getSpaceKeyForMenu", "ZEN"));
		assertTrue(SITE.get("/zen/space/zenmasteroverrides.action?key=ZEN", "sam").body.contains(">Zen Home</a>"));

		// Every space screen, read or write, answers 403 to user, who administers no space.
		for (String path : new String[] { "zensettingsspace.action?key=ZEN", "savezensettingsspace.action?key=ZEN",
			"setspacebrand.action?key=ZEN&brand=x", "zenmasteroverrides.action?key=ZEN" })
			assertEquals(path, 403, SITE.get("/zen/space/" + path, "user").status);
		// The same screen that serves sam for ZEN refuses sam for MAST.
		assertEquals(403, SITE.get("/zen/space/zensettingsspace.action?key=MAST", "sam").status);
	}

	@Test
	public void theLayoutPagesAreCreatedOnceUnderTheZenRoot() throws Exception
	{
		// Asks twice for the master layout; the count below proves the second request creates no
		// further page.
		for (int i = 0; i < 2; i++)
			assertTrue(SITE.get("/zen/space/createmaster.action?key=MAST&createSpaceKey=MAST", "admin").body.contains("Master Space"));
		PageManager pages = (PageManager) ContainerManager.getComponent("pageManager");
		Space space = ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace("MAST");
		int masters = 0;
		// Counts pages titled .zen.master in MAST; there must be exactly one, under a parent
		// titled .zen, with a left-column section in its body.
		for (Page page : pages.getPages(space, true))
			masters += page.getTitle().equals(".zen.master") ? 1 : 0;
		assertEquals(1, masters);
		Page master = pages.getPage("MAST", ".zen.master");
		assertEquals(".zen", master.getParent().getTitle());
		assertTrue(master.getBodyAsString(), master.getBodyAsString().matches("(?s).*ac:name=\"zen-section\".*column.*left.*"));
	}

	@Test
	public void aLayoutPageTakesItsDefaultFromTheZenConfigFolder() throws Exception
	{
		// A file under the home's zen/sections folder replaces the built-in default body; its text
		// arrives converted, "h2. Our blog" becoming an h2 element.
		File custom = new File(SITE.getHome(), "zen/sections/default-zen-blog-master.txt");
		custom.getParentFile().mkdirs();
		Files.write(custom.toPath(), "h2. Our blog".getBytes(StandardCharsets.UTF_8));
		SITE.get("/zen/space/createblogmaster.action?key=PLAIN&createSpaceKey=PLAIN", "admin");
		assertEquals("<h2>Our blog</h2>", ((PageManager) ContainerManager.getComponent("pageManager")).getPage("PLAIN", ".zen.blog.master").getBodyAsString());
	}

	@Test
	public void developerSettingsAndCaches() throws Exception
	{
		File folder = new File(SITE.getHome(), "dev");
		// The folder gets a themedev/zen-theme subfolder matching the theme key; /nowhere later
		// has none, and the form reports No theme files there.
		new File(folder, "themedev/zen-theme").mkdirs();
		SITE.post("/admin/zen/saveconfigurezendeveloper.action", "admin", "themeKey", "com.alvolor:zen-theme",
			"externalLocation", folder.getPath(), "shouldUseThemeDevEnv", "on");
		String form = SITE.get("/admin/zen/configurezendeveloper.action", "admin").body;
		assertTrue(form, form.contains("value=\"" + folder.getPath() + "\"") && form.contains("value=\"on\" checked"));
		assertEquals(Boolean.TRUE, call("com.alvolor.core.Zen", "isDeveloperMode"));
		SITE.post("/admin/zen/saveconfigurezendeveloper.action", "admin", "themeKey", "com.alvolor:zen-theme", "externalLocation", "/nowhere");
		assertTrue(SITE.get("/admin/zen/configurezendeveloper.action", "admin").body.contains("No theme files there"));

		// Each cache switch answers with the new state in bold, and the global form notes while
		// caches are off; enablecaches turns them on again for the rest of the class.
		assertTrue(SITE.post("/admin/zen/disablecaches.action", "admin").body.contains("<strong>off</strong>"));
		assertTrue(SITE.get("/admin/zen/zensettingsglobal.action", "admin").body.contains("caches are off"));
		assertTrue(SITE.post("/admin/zen/enablecaches.action", "admin").body.contains("<strong>on</strong>"));
		assertEquals(403, SITE.post("/admin/zen/disablecaches.action", "user").status);
		assertEquals(403, SITE.get("/admin/zen/configurezendeveloper.action", "user").status);
	}

	@Test
	public void storedSettingsAreShownAndDeleted() throws Exception
	{
		// Setting PLAIN's menu space stores the com.alvolor.space.menu.space entry, which
		// auditbandana lists and deletebandanaentry removes.
		SITE.get("/zen/space/setspacemenu.action?key=PLAIN&spaceKeyForMenu=ZEN", "admin");
		assertTrue(SITE.get("/zen/space/auditbandana.action?key=PLAIN", "admin").body.contains("com.alvolor.space.menu.space"));
		SITE.post("/zen/space/deletebandanaentry.action", "admin", "key", "PLAIN", "entry", "com.alvolor.space.menu.space");
		assertFalse(SITE.get("/zen/space/auditbandana.action?key=PLAIN", "admin").body.contains("com.alvolor.space.menu.space"));
		// sam may audit ZEN, but not without a key, and user not at all; these refusals come back
		// as a message, not a status.
		assertTrue(SITE.get("/zen/space/auditbandana.action?key=ZEN", "sam").body.contains("class=\"bandana\""));
		assertTrue(SITE.get("/zen/space/auditbandana.action", "sam").body.contains("You do not have permission"));
		assertTrue(SITE.get("/zen/space/auditbandana.action?key=ZEN", "user").body.contains("You do not have permission"));
	}

	@Test
	public void aSpaceAdministratorTrashesAPageOfTheSpaceOnly() throws Exception
	{
		PageManager pages = (PageManager) ContainerManager.getComponent("pageManager");
		long doomed = pages.getPage("ZEN", "Doomed").getId();
		long plain = pages.getPage("PLAIN", "Plain Page").getId();
		// sam is refused a PLAIN page even with key ZEN, so the page must belong to the key's
		// space; an unknown id gets a not-found message.
		assertTrue(SITE.get("/zen/space/blastpage.action?key=ZEN&pageId=" + doomed, "user").body.contains("You do not have permission"));
		assertTrue(SITE.get("/zen/space/blastpage.action?key=ZEN&pageId=" + plain, "sam").body.contains("You do not have permission"));
		assertTrue(SITE.get("/zen/space/blastpage.action?key=ZEN&pageId=99999", "sam").body.contains("Failed to find page 99999"));
		assertTrue(SITE.get("/zen/space/blastpage.action?key=ZEN&pageId=" + doomed, "sam").body.contains("is in the trash"));
		// The trashed page no longer resolves by title, while PLAIN's page stays.
		assertNull(pages.getPage("ZEN", "Doomed"));
		assertNotNull(pages.getPage("PLAIN", "Plain Page"));
	}

	@Test
	public void theMembersAreExportedForTheAdministratorOnly() throws Exception
	{
		// The export redirects to a temporary download path, which is cut out of the absolute
		// Location and fetched as admin.
		SiteHost.Answer answer = SITE.get("/admin/zen/downloadusers.action", "admin");
		assertEquals(302, answer.status);
		String path = answer.location.substring(answer.location.indexOf("/download/temp/"));
		String csv = SITE.get(path, "admin").body;
		assertTrue(csv, csv.startsWith("\"Username\",\"First Name\""));
		// In sam's row the two fields after the username are empty, the quotes in the company
		// value are doubled as CSV requires, and the city follows; admin is absent from the
		// export.
		assertTrue(csv, csv.contains("\"sam\",\"\",\"\",\"sam@example.com\",\"Acme \"\"Widgets\"\"\",\"Oslo\","));
		assertFalse(csv, csv.contains("\"admin\""));
		// The temporary file is not served to user, who gets 404.
		assertEquals(404, SITE.get(path, "user").status);
		assertEquals(403, SITE.get("/admin/zen/downloadusers.action", "user").status);
	}

	@Test
	public void aMemberWhoseAccountIsGoneIsLeftOutOfTheExport() throws Exception
	{
		((UserAccessor) ContainerManager.getComponent("userAccessor")).addMembership("aug-members", "gone");
		// A membership was just added for a name with no account; the export must still redirect
		// and leave that name out.
		SiteHost.Answer answer = SITE.get("/admin/zen/downloadusers.action", "admin");
		assertEquals(302, answer.status);
		String csv = SITE.get(answer.location.substring(answer.location.indexOf("/download/temp/")), "admin").body;
		assertTrue(csv, csv.contains("\"sam\"") && !csv.contains("\"gone\""));
	}

	@Test
	public void bannersAreForAdministrators() throws Exception
	{
		// Only the status is checked: 200 for admin, 403 for user.
		assertEquals(200, SITE.get("/admin/zen/enablebanners.action", "admin").status);
		assertEquals(403, SITE.get("/admin/zen/enablebanners.action", "user").status);
	}

	@Test
	public void editingAZenPageDropsItsCachedSettings() throws Exception
	{
		PageManager pages = (PageManager) ContainerManager.getComponent("pageManager");
		Page home = pages.getPage("ZEN", "Zen Home");
		// Computes the key the plug-in caches the home page's settings under, then plants a fresh
		// settings object there, built through its no-argument constructor made accessible.
		String cacheKey = (String) call("com.alvolor.theme.settings.ZenThemeSettings", "getSettingsCacheKey", home, home.getSpace());
		Constructor<?> settings = pluginClass("com.alvolor.theme.settings.ZenThemeSettings").getDeclaredConstructor();
		settings.setAccessible(true);
		call("com.alvolor.theme.settings.ThemeSettingsCache", "set", cacheKey, settings.newInstance());
		// Saving a page of another space leaves the entry; saving the ZEN home page drops it.
		edit(pages, pages.getPage("PLAIN", "Plain Page"));
		assertNotNull(call("com.alvolor.theme.settings.ThemeSettingsCache", "get", cacheKey));
		edit(pages, home);
		assertNull(call("com.alvolor.theme.settings.ThemeSettingsCache", "get", cacheKey));
	}

	private static void edit(PageManager thePages, Page aPage) throws Exception
	{
		// The clone must be taken before the body changes, since the save compares the changed
		// page with the one from before.
		Page original = (Page) aPage.clone();
		aPage.setBodyAsString("<p>Changed</p>");
		thePages.saveContentEntity(aPage, original, new DefaultSaveContext());
	}

	/** The plug-in's own copy of the class. */
	private static Class<?> pluginClass(String aClass) throws Exception
	{
		// The first enabled plug-in's class loader is taken as the plug-in under test.
		return ((PluginAccessor) ContainerManager.getComponent("pluginAccessor")).getEnabledPlugins().get(0).getClassLoader().loadClass(aClass);
	}

	/** Calls a public static method of the plug-in's own copy of the class. */
	private static Object call(String aClass, String aMethod, Object... theArguments) throws Exception
	{
		// Takes the first public method with the name and argument count whose parameter types
		// accept each argument; isInstance is false for primitive parameter types and for null
		// arguments, so such methods never match.
		search: for (Method method : pluginClass(aClass).getMethods())
		{
			if (!method.getName().equals(aMethod) || method.getParameterTypes().length != theArguments.length)
				continue;
			for (int i = 0; i < theArguments.length; i++)
				if (!method.getParameterTypes()[i].isInstance(theArguments[i]))
					continue search;
			// A null target works because only static methods are meant to be called.
			return method.invoke(null, theArguments);
		}
		// Reached when no method accepts the arguments.
		throw new NoSuchMethodException(aClass + "." + aMethod);
	}
}
