/*
 * Exercises the brand plug-in actions under /admin/zen/brands as admin, then checks both the
 * answers and the files under zen/brands in the host's home. zip builds a minimal brand archive
 * with a chosen name and primary colour for uploads. read returns a file as text and is shared
 * with BrandDesignerTest. Before any test, the JUICY space is given the juice brand; removing
 * juice is then refused, and its colour stays when another brand becomes the default. The tests
 * share one host, so each uploads brands under its own names.
 */
package com.alvolor.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;

/**
 * Brand plug-ins managed by the administrator through the host: install, upload, copy, upgrade,
 * remove, make default and download.
 */
public class BrandPluginsTest
{
	/**
	 * Both spaces use the Zen theme. JUICY gets its own brand during setup, while ZEN shows
	 * whichever brand is the default.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost(
		"<space key='ZEN' name='Zen Space' theme='com.alvolor:zen-theme'><home title='Zen Home'/></space>"
		+ "<space key='JUICY' name='Juicy' theme='com.alvolor:zen-theme'><home title='Juicy Home'/></space>");

	private static final String ACTIONS = "/admin/zen/brands/";

	@BeforeClass
	public static void giveJuicyItsBrand() throws Exception
	{
		// A GET is enough to set the space's brand; the removal and default-colour tests rely on
		// JUICY using juice from here on.
		SITE.get("/zen/space/setspacebrand.action?key=JUICY&brand=juice", "admin");
	}

	@Test
	public void theBuiltInBrandsAreInstalledAgain() throws Exception
	{
		// Removing ginseng first makes the reinstall visible: the list loses it, then
		// installbuiltinbrands brings back ginseng and chameleon with their icon files.
		assertFalse(SITE.get(ACTIONS + "removebrandplugin.action?brandName=ginseng", "admin").body.contains("brand-ginseng"));
		String list = SITE.post(ACTIONS + "installbuiltinbrands.action", "admin").body;
		assertTrue(list, list.contains("id=\"brand-ginseng\"") && list.contains("id=\"brand-chameleon\""));
		assertTrue(new File(SITE.getHome(), "zen/brands/ginseng/icons/add-page.png").isFile());
		// A plain user gets 403 from the brand list.
		assertEquals(403, SITE.get(ACTIONS + "brandplugins.action", "user").status);
	}

	@Test
	public void anUploadedZipIsListedAndAnythingElseIsRefused() throws Exception
	{
		String list = SITE.upload(ACTIONS + "uploadbrandplugin.action", "admin", "brandPlugin", "orchard.zip", zip("orchard", "#aa3300")).body;
		assertTrue(list, list.contains("id=\"brand-orchard\""));
		// The content is the same kind of zip, but the .jar name alone gets it refused, and no
		// grove brand appears.
		String refused = SITE.upload(ACTIONS + "uploadbrandplugin.action", "admin", "brandPlugin", "grove.jar", zip("grove", "#00aa00")).body;
		assertTrue(refused, refused.contains("Brand plug-ins must be .zip files.") && !refused.contains("brand-grove"));
	}

	@Test
	public void aCopyMadeDefaultColoursTheZenPages() throws Exception
	{
		SITE.upload(ACTIONS + "uploadbrandplugin.action", "admin", "brandPlugin", "plum.zip", zip("plum", "#8e4585"));
		// The copy rewrites zenBrandName in its own brand.properties to the new name, and a second
		// copy to the same name is refused.
		assertTrue(SITE.post(ACTIONS + "copybrandplugin.action", "admin", "brandName", "plum", "newBrandName", "damson").body.contains("id=\"brand-damson\""));
		assertTrue(read(new File(SITE.getHome(), "zen/brands/damson/brand.properties")).contains("zenBrandName=damson"));
		assertTrue(SITE.post(ACTIONS + "copybrandplugin.action", "admin", "brandName", "plum", "newBrandName", "damson").body.contains("damson already exists"));

		// Once damson is the default, ZEN's stylesheet carries the colour damson copied from plum,
		// while JUICY keeps the orange of juice.
		assertTrue(SITE.get(ACTIONS + "setdefaultbrand.action?brandName=damson", "admin").body.contains("damson <strong>(default)</strong>"));
		assertTrue(css("/display/ZEN").contains("background: #8e4585"));
		assertTrue(css("/display/JUICY").contains("background: #e8730c"));
	}

	@Test
	public void aBrandASpaceUsesIsNotRemoved() throws Exception
	{
		// Refused because JUICY uses juice; the list entry and juice.zip both remain.
		String list = SITE.get(ACTIONS + "removebrandplugin.action?brandName=juice", "admin").body;
		assertTrue(list, list.contains("juice can&#39;t be deleted because one or more spaces are using it."));
		assertTrue(list, list.contains("id=\"brand-juice\"") && new File(SITE.getHome(), "zen/brands/juice.zip").isFile());
	}

	@Test
	public void anOldBrandIsUpgraded() throws Exception
	{
		SITE.upload(ACTIONS + "uploadbrandplugin.action", "admin", "brandPlugin", "quince.zip", zip("quince", "#ffd700"));
		File brand = new File(SITE.getHome(), "zen/brands/quince");
		// These single-byte gifs stand in old-style files kept in images. Upgrading leaves
		// check.gif under icons and neither gif under images.
		Files.write(new File(brand, "images/check.gif").toPath(), new byte[] { 1 });
		Files.write(new File(brand, "images/spinner.gif").toPath(), new byte[] { 1 });
		SITE.get(ACTIONS + "upgradebrandplugin.action?brandName=quince", "admin");
		assertTrue(new File(brand, "icons/check.gif").isFile());
		assertFalse(new File(brand, "images/check.gif").exists() || new File(brand, "images/spinner.gif").exists());
	}

	@Test
	public void aBrandDownloadsAsAZipOfItsFiles() throws Exception
	{
		SiteHost.Answer answer = SITE.get(ACTIONS + "downloadbrandplugin.action?brandName=chameleon", "admin");
		// The action answers with a redirect; the part from /download/temp/ onward is fetched as
		// admin, and a plain user gets 404 for the same path.
		String path = answer.location.substring(answer.location.indexOf("/download/temp/"));
		SiteHost.Answer download = SITE.get(path, "admin");
		assertEquals("application/zip", download.contentType);
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(download.bytes));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			names.add(entry.getName());
		// The listing shows the archive holds chameleon's properties, image and icon files under
		// their brand-relative paths.
		assertTrue(names.toString(), names.contains("brand.properties") && names.contains("images/logo.png") && names.contains("icons/add-page.png"));
		assertEquals(404, SITE.get(path, "user").status);
	}

	@Test
	public void aBrandSpriteIsMadeWithNoIconsOrAnUnreadableOne() throws Exception
	{
		String sprite = "/plugins/servlet/alvolor/zenservlet/designs/brands/%s/sprite/icons.png";
		// A zip from zip has no icons, yet the sprite for pear is still served with status 200.
		SITE.upload(ACTIONS + "uploadbrandplugin.action", "admin", "brandPlugin", "pear.zip", zip("pear", "#d1e231"));
		assertEquals(200, SITE.get(String.format(sprite, "pear"), "admin").status);

		SITE.upload(ACTIONS + "uploadbrandplugin.action", "admin", "brandPlugin", "fig.zip", zip("fig", "#6c3461"));
		File icons = new File(SITE.getHome(), "zen/brands/fig/icons");
		Files.copy(new File(SITE.getHome(), "zen/brands/chameleon/icons/add-page.png").toPath(), new File(icons, "add-page.png").toPath());
		// fig gets one real icon from chameleon and a single-byte leaf.png no image reader can
		// decode. The sprite is still served, 60 pixels wide.
		Files.write(new File(icons, "leaf.png").toPath(), new byte[] { 1 });
		SiteHost.Answer answer = SITE.get(String.format(sprite, "fig"), "admin");
		assertEquals(200, answer.status);
		assertEquals(60, ImageIO.read(new ByteArrayInputStream(answer.bytes)).getWidth());
	}

	/** A brand zip: brand.properties of that name and primary colour, and an image. */
	static byte[] zip(String aName, String aColour) throws Exception
	{
		// The archive is built in memory; close finishes it, so toByteArray holds a complete zip.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry("brand.properties"));
		out.write(("zenBrandName=" + aName + "\nzenPrimaryColor=" + aColour + "\n").getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("images/logo.png"));
		// logo.png is one byte, not a real image, which is enough for the brand to be listed.
		out.write(new byte[] { 1 });
		out.close();
		return bytes.toByteArray();
	}

	static String read(File aFile) throws Exception
	{
		// Decoded as UTF-8, the charset zip uses to write brand.properties.
		return new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
	}

	/** The CSS bundle a page links for all media. */
	private static String css(String aPage) throws Exception
	{
		// Takes the first stylesheet link with media="all" and fetches it with a null user, that
		// is anonymously.
		Matcher link = Pattern.compile("media=\"all\" href=\"([^\"]+)\"").matcher(SITE.get(aPage, "admin").body);
		assertTrue(link.find());
		return SITE.get(link.group(1), null).body;
	}
}
