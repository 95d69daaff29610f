/*
 * Builds a development folder once and checks how designer actions on a copied brand change the
 * files in it. The folder holds the compiled theme files and the chameleon brand unzipped beside
 * them. The developer configuration is pointed at that folder and chameleon is copied as autumn.
 * Each test then drives a designer action over HTTP and reads back what landed under autumn: pixel
 * gives one pixel of an image in ARGB, and properties gives brand.properties. All tests share the
 * one autumn brand, so the apply, undo and redo steps run in order within a single test.
 */
package com.alvolor.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.alvolor.SiteHost;

/**
 * The brand designer in developer mode through the host: edits of a copied brand with undo and
 * redo, its images, previews of gradients, icons and watermarks, and the help texts.
 */
public class BrandDesignerTest
{
	/**
	 * The space uses the Zen theme so that the designer's brand actions have a theme to work with.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost("<space key='ZEN' name='Zen Space' theme='com.alvolor:zen-theme'><home title='Zen Home'/></space>");

	private static final String ACTIONS = "/admin/zen/brands/";
	/**
	 * Set once by developAutumn and read by pixel and properties; it is null until the BeforeClass
	 * has run.
	 */
	private static File brand;

	/** A development folder with the theme's files and the chameleon brand, copied as autumn. */
	@BeforeClass
	public static void developAutumn() throws Exception
	{
		File dev = new File(SITE.getHome(), "dev");
		Path theme = Paths.get("target/classes/theme");
		// Files.walk keeps directories open until its stream is closed, hence the try. Directories
		// are skipped, and each file is written at the same relative path under dev.
		try (Stream<Path> files = Files.walk(theme))
		{
			// The cast turns the stream into an Iterable, so a plain for-each can call write,
			// whose checked exception a forEach lambda could not throw.
			for (Path file : (Iterable<Path>) files::iterator)
				if (Files.isRegularFile(file))
					write(new File(dev, theme.relativize(file).toString()), Files.readAllBytes(file));
		}
		ZipInputStream zip = new ZipInputStream(new FileInputStream("target/classes/brands/chameleon.zip"));
		// Each entry is copied byte by byte until read returns -1, which marks the end of the
		// current entry, not of the whole zip.
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = zip.read()) != -1;)
				bytes.write(b);
			write(new File(dev, "designs/brands/chameleon/" + entry.getName()), bytes.toByteArray());
		}
		// Development mode with externalLocation set to dev makes the designer work on the files
		// under dev. The copy must come after it, so that autumn is created under dev where brand
		// points.
		SITE.post("/admin/zen/saveconfigurezendeveloper.action", "admin", "themeKey", "com.alvolor:zen-theme",
			"externalLocation", dev.getPath(), "shouldUseThemeDevEnv", "on");
		SITE.post(ACTIONS + "copybrandplugin.action", "admin", "brandName", "chameleon", "newBrandName", "autumn");
		brand = new File(dev, "designs/brands/autumn");
	}

	@Test
	public void aColourChangeIsAppliedUndoneAndRedone() throws Exception
	{
		// The preview request sets both the icon and hover gradients to solid blue at full
		// opacity.
		SITE.get(ACTIONS + "brandicon.action?brandName=autumn&iconGradientStart=0000ff&iconGradientStop=0000ff&iconOpacity=100"
			+ "&hoverGradientStart=0000ff&hoverGradientStop=0000ff&hoverOpacity=100", "admin");
		SITE.get("/plugins/servlet/alvolor/zenservlet/designs/brands/autumn/sprite/icons.png", "admin"); // serving keeps the preview
		// 0xff0000ff is opaque blue in getRGB's ARGB form, so the served sprite shows the preview.
		// The stored icon add-page.png keeps its grey 0xff777777.
		assertEquals(0xff0000ff, pixel("sprite/icons.png", 12, 12));
		assertEquals(0xff777777, pixel("icons/add-page.png", 8, 8));

		// colours is the new state and before is the original; apply is given both, and undo then
		// puts back the before values, including the empty gradient fields.
		String colours = "{\"zenPrimaryColor\":\"#884400\",\"iconGradientStart\":\"#ff0000\",\"iconGradientStop\":\"#ff0000\",\"iconOpacity\":\"100\","
			+ "\"hoverGradientStart\":\"#00ff00\",\"hoverGradientStop\":\"#00ff00\",\"hoverOpacity\":\"100\"}";
		String before = "{\"zenPrimaryColor\":\"#666666\",\"iconGradientStart\":\"\",\"iconGradientStop\":\"\",\"iconOpacity\":\"\","
			+ "\"hoverGradientStart\":\"\",\"hoverGradientStop\":\"\",\"hoverOpacity\":\"\"}";
		SiteHost.Answer applied = SITE.post(ACTIONS + "applybrand.action", "admin", "brandName", "autumn", "brandPropertiesJSON", colours,
			"originalBrandPropertiesJSON", before, "url", "/admin/zen/brands/brandplugins.action");
		// After applying, the action redirects to the url it was given.
		assertTrue(applied.location, applied.location.endsWith("/admin/zen/brands/brandplugins.action"));
		// properties appends a newline so that a property with an empty value, such as
		// iconGradientStart=, can be matched up to its line end after undo.
		assertTrue(properties().contains("zenPrimaryColor=#884400") && properties().contains("iconGradientStart=#ff0000"));
		// The sprite is now opaque red: the applied gradient replaced the blue preview.
		assertEquals(0xffff0000, pixel("sprite/icons.png", 12, 12));

		// Undo restores #666666 and the empty gradient, and the sprite falls back to the untinted
		// grey. Redo reapplies the red.
		SITE.get(ACTIONS + "undobrand.action?brandName=autumn&url=/", "admin");
		assertTrue(properties().contains("zenPrimaryColor=#666666") && properties().contains("iconGradientStart=\n"));
		assertEquals(0xff777777, pixel("sprite/icons.png", 12, 12));
		SITE.get(ACTIONS + "redobrand.action?brandName=autumn&url=/", "admin");
		assertTrue(properties().contains("zenPrimaryColor=#884400"));
		assertEquals(0xffff0000, pixel("sprite/icons.png", 12, 12));
	}

	@Test
	public void aBuiltInBrandIsNotEdited() throws Exception
	{
		// chameleon is a built-in brand, so applying to it is refused with a message and its copy
		// under dev keeps #666666.
		String refused = SITE.post(ACTIONS + "applybrand.action", "admin", "brandName", "chameleon", "brandPropertiesJSON", "{\"zenPrimaryColor\":\"#000000\"}").body;
		assertTrue(refused, refused.contains("You can&#39;t modify the built-in brands."));
		// brand's parent is designs/brands, so this reads the chameleon properties unzipped during
		// setup.
		assertTrue(BrandPluginsTest.read(new File(brand.getParentFile(), "chameleon/brand.properties")).contains("zenPrimaryColor=#666666"));
	}

	@Test
	public void anImageIsUploadedListedAndRemoved() throws Exception
	{
		// The two bytes are not a real PNG; the upload stores them under the given name and
		// answers with JSON listing the file.
		SiteHost.Answer json = SITE.upload(ACTIONS + "uploadbrandfile.action?brandName=autumn", "admin", "file", "banner.png", new byte[] { 1, 2 });
		assertEquals("application/json;charset=utf-8", json.contentType.toLowerCase());
		assertTrue(json.body, json.body.matches("\\{\"attachmentsAdded\":\\[\\{.*\"fileName\":\"banner.png\".*\\}\\]\\}"));
		assertTrue(SITE.get(ACTIONS + "brandimages.action?brandName=autumn", "admin").body.contains("> banner.png"));

		// After removal the answer no longer names the image and the file is gone. A second
		// removal gets an error naming the brand, and the image list is not shown.
		assertFalse(SITE.get(ACTIONS + "removebrandimage.action?brandName=autumn&imageName=banner.png", "admin").body.contains("banner.png"));
		assertFalse(new File(brand, "images/banner.png").exists());
		String missing = SITE.get(ACTIONS + "removebrandimage.action?brandName=autumn&imageName=banner.png", "admin").body;
		assertTrue(missing, missing.contains("no image named banner.png exists in brand autumn") && !missing.contains("brand-images"));
	}

	@Test
	public void aGradientIsPreviewedInTheScratchFolder() throws Exception
	{
		// A 4 by 20 gradient from red at 0 to blue at 100 is written under temp/scratch/gradients,
		// and the img tag carries that size.
		String preview = SITE.get(ACTIONS + "brandgradientimage.action?brandName=autumn&gradientName=header&height=20&width=4"
			+ "&startGradient=0&stopGradient=100&startRGBColor=ff0000&endRGBColor=0000ff", "admin").body;
		assertTrue(preview, preview.contains("/designs/brands/autumn/temp/scratch/gradients/header.png\" width=\"4\" height=\"20\""));
		// At x 1, y 0 on the top row the colour is still the start colour, opaque red.
		assertEquals(0xffff0000, pixel("temp/scratch/gradients/header.png", 1, 0));
	}

	@Test
	public void aWatermarkIsPreviewedInTheScratchFolder() throws Exception
	{
		SITE.get(ACTIONS + "brandwatermark.action?brandName=autumn&startRGBColor=00ff00&endRGBColor=00ff00&watermarkOpacity=100", "admin");
		// The green preview goes to temp/scratch, while the brand's own draft.png under
		// images/watermarks keeps 0xffcccccc, so previewing leaves it untouched.
		assertEquals(0xff00ff00, pixel("temp/scratch/watermarks/draft.png", 5, 5));
		assertEquals(0xffcccccc, pixel("images/watermarks/draft.png", 5, 5));
	}

	@Test
	public void helpIsTheKeysTextWithItsExampleAndImages() throws Exception
	{
		// key picks the text, its example colour and an image named after the key; name becomes
		// the heading and args fills the brand name into the text. An unknown key yields no
		// paragraph.
		String help = SITE.get(ACTIONS + "branddesignerhelp.action?key=zenPrimaryColor&name=Primary&args=autumn", "admin").body;
		assertTrue(help, help.contains("<h3>Primary</h3><p>The main colour of brand autumn:") && help.contains("#3572b0"));
		assertTrue(help, help.contains("/images/brand-designer/help/zenPrimaryColor.png\" alt=\"\"> The header in the primary colour."));
		assertFalse(SITE.get(ACTIONS + "branddesignerhelp.action?key=none", "admin").body.contains("<p>"));
	}

	/**
	 * The path is relative to the autumn folder; getRGB puts alpha in the top byte, so opaque
	 * colours begin with 0xff.
	 */
	private static int pixel(String aFile, int x, int y) throws Exception
	{
		BufferedImage image = ImageIO.read(new File(brand, aFile));
		return image.getRGB(x, y);
	}

	private static String properties() throws Exception
	{
		return BrandPluginsTest.read(new File(brand, "brand.properties")) + "\n";
	}

	private static void write(File aFile, byte[] theBytes) throws Exception
	{
		// Files.write does not create missing folders, so the parents are made first.
		aFile.getParentFile().mkdirs();
		Files.write(aFile.toPath(), theBytes);
	}
}
