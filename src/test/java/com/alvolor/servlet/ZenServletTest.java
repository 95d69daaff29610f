/*
 * Checks the theme servlet through the test host: the CSS and script bundles a Zen page links, and
 * single theme files served as stored or rendered with a page's, a space's or the global settings.
 * It also covers brand files and their sprite, the developer folder, and a third-party Zen module.
 * The class rule builds the TEA and INK spaces and also loads target/test-classes, where the
 * example plug-in lives. installTeaBrand runs once before the tests, writing a tea brand into the
 * site's home and assigning it to TEA, so TEA renders with the brand's colour while INK keeps the
 * default. Small helpers fetch what a page links, send conditional requests and write UTF-8 files.
 */
package com.alvolor.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.SiteHost;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.spring.container.ContainerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The theme servlet: the CSS and script bundles a Zen page links, theme files plain or rendered
 * with a page's or space's settings, brand files and sprites, and the CSS and page rendering of
 * a third-party plug-in's Zen module (the example plug-in in target/test-classes).
 */
public class ZenServletTest
{
	/**
	 * Base path of the servlet: under it, /zenservlet/ serves files as stored, while other paths
	 * render them with settings.
	 */
	private static final String SERVLET = "/plugins/servlet/alvolor";
	/**
	 * Primary colour of the tea brand, expected wherever TEA's settings apply.
	 */
	private static final String TEA = "#2e8b57";
	/**
	 * Colour expected wherever the tea brand does not apply: INK, a request with no space, or a
	 * page id that finds no page.
	 */
	private static final String BREEZE = "#3572b0";

	/**
	 * The second argument adds target/test-classes to the host, where the example plug-in's
	 * descriptor and module class are found.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<space key='TEA' name='Tea' theme='com.alvolor:zen-theme'><home title='Tea Home'/>"
		+ "<page title='Oolong'><body><![CDATA[<p>Half way.</p>]]></body></page>"
		+ "<page title='Third-party Teas'><body><![CDATA[<p>Sold elsewhere.</p>]]></body></page></space>"
		+ "<space key='INK' name='Ink' theme='com.alvolor:zen-theme'><home title='Ink Home'/></space>",
		new File("target/test-classes"));

	/** Installs a brand "tea" with extra CSS, a script and two icons, and gives it to space TEA. */
	@BeforeClass
	public static void installTeaBrand() throws Exception
	{
		// The first view installs the built-in brands, which happens only while no brand is there.
		SITE.get("/display/INK", null);
		// The brand lives in the site's home: its properties name it, set its primary colour, and
		// add teacup.css for all media and teapot.js as extra script.
		File brand = new File(SITE.getHome(), "zen/brands/tea");
		write(new File(brand, "brand.properties"), "zenBrandName=tea\nzenPrimaryColor=" + TEA
			+ "\nzenExtraCSSAllMedia=teacup\nzenExtraJavascript=teapot\n");
		// The brand's CSS keeps a $zenPrimaryColor placeholder, so the tests can see it replaced
		// in the bundle and kept in the raw brand file.
		write(new File(brand, "css/teacup.css"), ".tea-cup { color: $zenPrimaryColor; }");
		write(new File(brand, "scripts/teapot.js"), "var teapot = 'brewing';");
		// images is left empty, and icons receives two blank 16 by 16 PNGs for the sprite.
		new File(brand, "images").mkdirs();
		new File(brand, "icons").mkdirs();
		for (String icon : new String[] { "cup", "pot" })
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(brand, "icons/" + icon + ".png"));
		// As admin, assigning the brand answers with a 302 redirect; any other status fails the
		// setup before any test runs.
		assertEquals(302, SITE.get("/zen/space/setspacebrand.action?key=TEA&brand=tea", "admin").status);
	}

	@Test
	public void aPageLinksBundlesOfTheThemesAndTheBrandsFiles() throws Exception
	{
		String page = SITE.get("/display/TEA/Oolong", "user").body;
		// The all-media stylesheet is one bundle holding the theme's CSS and the brand's
		// teacup.css, with the placeholder rendered to TEA's colour.
		String css = linked(page, "media=\"all\" href=\"([^\"]+)\"");
		assertTrue(css, css.contains("#zen-canvas") && css.contains(".tea-cup { color: " + TEA + "; }"));
		// The script bundle without a query holds the theme's scripts but not the brand's; those
		// come in a separate script marked brandjs=true.
		String scripts = linked(page, "<script src=\"([^\"?]+)\"");
		assertTrue(scripts, scripts.contains("var Zen") && !scripts.contains("teapot"));
		assertTrue(linked(page, "<script src=\"([^\"]+\\?brandjs=true)\"").contains("var teapot = 'brewing';"));
	}

	@Test
	public void aThemeFileComesAsItIsOrRenderedWithThePagesTheSpacesOrTheGlobalSettings() throws Exception
	{
		// The /zenservlet/ route serves the file unrendered, with its placeholder intact and a CSS
		// content type.
		SiteHost.Answer plain = SITE.get(SERVLET + "/zenservlet/css/zen.css", null);
		assertEquals(200, plain.status);
		assertTrue(plain.contentType, plain.contentType.startsWith("text/css"));
		assertTrue(plain.body, plain.body.contains("background: $zenBackgroundColor"));

		// Under /css the same file is rendered: TEA's colour for its space key, and the default
		// colour for INK or for no key at all.
		assertTrue(SITE.get(SERVLET + "/css/zen.css?spaceKey=TEA", null).body.contains("background: " + TEA));
		assertTrue(SITE.get(SERVLET + "/css/zen.css?spaceKey=INK", null).body.contains("background: " + BREEZE));
		assertTrue(SITE.get(SERVLET + "/css/zen.css", null).body.contains("background: " + BREEZE));
		// The page id comes from the edit-design link on a TEA page, so the page lookup must reach
		// the page's space and its brand.
		Matcher pageId = Pattern.compile("editdesign.action\\?pageId=(\\d+)").matcher(SITE.get("/display/TEA/Oolong", "user").body);
		assertTrue(pageId.find());
		assertTrue(SITE.get(SERVLET + "/css/zen.css?pageId=" + pageId.group(1), null).body.contains("background: " + TEA));
		// A page id that finds no page gets the global settings.
		assertTrue(SITE.get(SERVLET + "/css/zen.css?pageId=99999", null).body.contains("background: " + BREEZE));
	}

	@Test
	public void aPathClimbingOutOfTheThemeIsRefused() throws Exception
	{
		// %5c encodes a backslash, so ..\ tries to step out of the css folder; both the plain
		// route and the rendering route answer 500 with the refusal message.
		for (String path : new String[] { "/zenservlet/css/..%5czen.css", "/css/..%5czen.css" })
		{
			SiteHost.Answer answer = SITE.get(SERVLET + path, null);
			assertEquals(500, answer.status);
			assertTrue(answer.body, answer.body.contains("Invalid file was requested"));
		}
	}

	@Test
	public void theDeveloperFolderServesTheThemeFilesInDeveloperMode() throws Exception
	{
		// At first the developer folder holds only its own css/zen.css; note.html is added later.
		File folder = new File(SITE.getHome(), "themedev");
		write(new File(folder, "css/zen.css"), "/* from the developer folder */");
		BandanaManager bandana = (BandanaManager) ContainerManager.getComponent("bandanaManager");
		// Location and toggle are global Bandana settings keyed by the theme's plug-in key and
		// must be set before the requests; the finally block clears the toggle so later tests see
		// the installed theme files again.
		bandana.setValue(new ConfluenceBandanaContext(), "zen.developer:com.alvolor:zen-theme:location", folder.getPath());
		bandana.setValue(new ConfluenceBandanaContext(), "zen.developer:com.alvolor:zen-theme:toggle", "on");
		try
		{
			assertEquals("/* from the developer folder */", SITE.get(SERVLET + "/zenservlet/css/zen.css", null).body);
			// The folder holds no brands, and its files are rendered all the same, whole whatever
			// their characters.
			assertEquals("/* from the developer folder */", SITE.get(SERVLET + "/css/zen.css?spaceKey=INK", null).body);
			// The note has non-ASCII characters, so its UTF-8 byte length differs from its
			// character count; the Content-Length check shows the rendered text, with $spaceKey
			// replaced by INK, is counted in bytes.
			write(new File(folder, "note.html"), "<p>Gr\u00fc\u00dfe \u2013 $spaceKey</p>");
			// A raw connection is opened so the declared Content-Length header can be read.
			HttpURLConnection note = (HttpURLConnection) new URL("http://127.0.0.1:" + SITE.getHost().getPort() + SERVLET + "/note.html?spaceKey=INK").openConnection();
			assertEquals("<p>Gr\u00fc\u00dfe \u2013 INK</p>".getBytes(StandardCharsets.UTF_8).length, note.getContentLength());
		}
		finally
		{
			bandana.setValue(new ConfluenceBandanaContext(), "zen.developer:com.alvolor:zen-theme:toggle", null);
		}
	}

	@Test
	public void aBrandsSpriteIsMadeFromItsIconsAndItsFilesAreServed() throws Exception
	{
		// The sprite is a generated PNG, and 60 is the width it comes out at for the two 16-pixel
		// icons.
		SiteHost.Answer sprite = SITE.get(SERVLET + "/zenservlet/designs/brands/tea/sprite/icons.png", null);
		assertEquals("image/png", sprite.contentType);
		assertEquals(60, ImageIO.read(new ByteArrayInputStream(sprite.bytes)).getWidth());

		String path = SERVLET + "/zenservlet/designs/brands/tea/css/teacup.css";
		// A brand file under /zenservlet/designs/brands comes unrendered, with its placeholder
		// intact.
		assertEquals(".tea-cup { color: $zenPrimaryColor; }", SITE.get(path, null).body);
		// Conditional requests go by the brand file's date: answered again once it is newer.
		assertEquals(200, statusIfModifiedSince(path, 1000));
		assertEquals(304, statusIfModifiedSince(path, System.currentTimeMillis() + 60000));
		assertEquals(404, SITE.get(SERVLET + "/zenservlet/designs/brands/tea/css/none.css", null).status);
	}

	@Test
	public void aThirdPartyZenModuleAddsItsCssAndRendersItsOwnPages() throws Exception
	{
		// The third-party module's CSS joins the same all-media bundle, and its colour is rendered
		// with TEA's brand.
		String css = linked(SITE.get("/display/TEA/Oolong", "user").body, "media=\"all\" href=\"([^\"]+)\"");
		assertTrue(css, css.contains(".third-party { border-color: " + TEA + "; }"));

		// An ordinary page's body sits in the Zen body section, while the page the module claims
		// by its Third-party title prefix shows its body without that wrapper.
		assertTrue(SITE.get("/display/TEA/Oolong", "user").body.contains("<div class=\"zen-body-section\"><p>Half way.</p></div>"));
		String own = SITE.get("/display/TEA/Third-party+Teas", "user").body;
		assertTrue(own, own.contains("<p>Sold elsewhere.</p>") && !own.contains("zen-body-section"));
	}

	/** The answer to the servlet URL the page links where the pattern finds it. */
	private static String linked(String aPage, String aPattern) throws Exception
	{
		// The link must be the first match's first group; if the pattern finds nothing, or the
		// link answers with anything but 200, the test fails.
		Matcher link = Pattern.compile(aPattern).matcher(aPage);
		assertTrue(aPage, link.find());
		SiteHost.Answer answer = SITE.get(link.group(1), null);
		assertEquals(200, answer.status);
		return answer.body;
	}

	private static int statusIfModifiedSince(String aPath, long aTime) throws Exception
	{
		// A raw connection is used because the conditional header must be set on the request
		// itself; getResponseCode sends it and returns the status.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + SITE.getHost().getPort() + aPath).openConnection();
		connection.setIfModifiedSince(aTime);
		return connection.getResponseCode();
	}

	private static void write(File aFile, String aText) throws Exception
	{
		// Missing parent folders are created first, so brand and developer files can go into fresh
		// subfolders.
		aFile.getParentFile().mkdirs();
		// Writes the text as UTF-8 bytes, replacing any earlier content of the file.
		Files.write(aFile.toPath(), aText.getBytes(StandardCharsets.UTF_8));
	}
}
