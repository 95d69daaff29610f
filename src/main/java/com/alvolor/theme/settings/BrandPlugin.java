/*
 * Manages the on-disk brand plug-ins: it installs, unpacks, validates, copies, zips and removes
 * brand folders, and regenerates their tinted icons, gradients and watermarks from values in each
 * brand's brand.properties. Static methods work on brand names and resolve folders under the
 * plug-in location, or under the brands directory in developer mode. Instances wrap one brand
 * folder and read or rewrite its properties file. Loaded brands are cached in a shared map that is
 * built lazily and dropped by resetBrands, so any change to the folders must be followed by a
 * reset to be seen. The usual install path is zip written, unpackPlugin, validateBrandPlugin,
 * updateBrand, then loadPlugin on the next cache rebuild.
 */
package com.alvolor.theme.settings;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.core.util.PropertyUtils;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.user.util.FileUtils;
import com.alvolor.core.Zen;
import com.alvolor.draw.IconMaker;
import com.alvolor.draw.LinearGradientMaker;
import com.alvolor.draw.SpriteMaker;
import com.alvolor.draw.WatermarkMaker;
import com.alvolor.theme.ThemeResource;
import com.alvolor.util.ZenFile;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;
import com.alvolor.util.ZipFile;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BrandPlugin extends BrandProperties {
	/**
	 * Folder and file names that the static path helpers join to build a brand's layout, for
	 * example images/gradients, images/watermarks and temp/original/icons.
	 */
	public static final String IMAGES_DIRECTORY = "images";
	public static final String ICONS_DIRECTORY = "icons";
	public static final String GRADIENTS_DIRECTORY = "gradients";
	public static final String WATERMARKS_DIRECTORY = "watermarks";
	public static final String TEMP_DIRECTORY = "temp";
	public static final String SCRATCH_DIRECTORY = "scratch";
	public static final String ORIGINAL_DIRECTORY = "original";

	/**
	 * Keys expected in each per-file object of the "gradients" JSON property, read by
	 * gradientsFromJSON.
	 */
	public static final String GRADIENT_HEIGHT = "height";
	public static final String GRADIENT_WIDTH = "width";
	public static final String GRADIENT_START_PERCENT = "startPercent";
	public static final String GRADIENT_STOP_PERCENT = "stopPercent";
	public static final String GRADIENT_START_COLOR = "startRGB";
	public static final String GRADIENT_STOP_COLOR = "stopRGB";

	/**
	 * Keys of the zenExtraFiles object handled by writeZenExtraFiles; each key's array lists the
	 * files written to, or removed from, the css or scripts folder.
	 */
	public static final String CSS_EXTRAS_ALL_MEDIA = "zenExtraCSSAllMedia";
	public static final String CSS_EXTRAS_PRINT_MEDIA = "zenExtraCSSPrintMedia";
	public static final String CSS_EXTRAS_IGNORE = "zenExtraCSSIgnore";
	public static final String CSS_EXTRAS_CREATE = "zenExtraCSSCreate";
	public static final String CSS_EXTRAS_REMOVE = "zenExtraCSSRemove";

	public static final String JAVASCRIPT_EXTRAS = "zenExtraJavascript";
	public static final String JAVASCRIPT_EXTRAS_IGNORE = "zenExtraJavascriptIgnore";
	public static final String JAVASCRIPT_EXTRAS_CREATE = "zenExtraJavascriptCreate";
	public static final String JAVASCRIPT_EXTRAS_REMOVE = "zenExtraJavascriptRemove";

	public static final String ZEN_EXTRA_FILES = "zenExtraFiles";

	public static final String FONTS_DIRECTORY = "fonts";
	public static final String TEMPLATE_BRAND = "chameleon";

    /**
     * Brands shipped inside the theme as "<name>.zip" resources; installBuiltInPlugins writes and
     * unpacks each of these zips.
     */
    public static final List<String> BUILT_IN_BRANDS = Arrays.asList(new String[] {
         "breeze",
         "ginseng",
         "juice",
         TEMPLATE_BRAND
     });
	
	/**
	 * Lowercase extensions; callers lower-case a file's extension before checking it, so
	 * "Star.PNG" counts as an image.
	 */
	public static final List<String> IMAGE_EXTENSIONS = Arrays.asList(new String[] { "png", "gif", "jpg" });

	/**
	 * Cache of validated brands keyed by brand name; it stays null until getBrandPlugins builds
	 * it, and resetBrands sets it back to null to force a rescan.
	 */
	static protected Map<String, BrandPlugin> brandPlugins;

	/**
	 * Each JSON key is written into brand.properties, except zenExtraFiles, whose value must be a
	 * JSON object of file lists. The create and remove keys are not stored as properties when they
	 * appear at the top level. Images are rebuilt afterwards and theme caches are cleared so the
	 * new values take effect.
	 */
	public static void apply(String brandName, String brandPropertiesJSON) throws IOException {
		BrandPlugin brand = readBrand(brandName);
		JSONObject json = new JSONObject(brandPropertiesJSON);
		
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String key = it.next();
			Object value = json.get(key);
			if (ZEN_EXTRA_FILES.equals(key)){
				brand.writeZenExtraFiles((JSONObject) value);
			} else if (CSS_EXTRAS_CREATE.equals(key) || JAVASCRIPT_EXTRAS_CREATE.equals(key)
					|| CSS_EXTRAS_REMOVE.equals(key) || JAVASCRIPT_EXTRAS_REMOVE.equals(key)) {
			} else {
				brand.updateProperty(key, value.toString());
			}
		}
		
		// A fresh instance is built after all the writes, so the regeneration runs on a newly
		// constructed object rather than the one that did the writing.
		readBrand(brandName).regenerateAllImages();
		ZenThemeSettings.resetCaches();
	}

	/**
	 * A backup is copied only while the backup folder is empty. The first set of icons saved is
	 * kept, and later calls never overwrite it with icons that were already tinted.
	 */
	public static void backupOriginalIcons(String brandName) throws IOException {
		File backupDir = getIconsOriginalDirectory(brandName);
		if (backupDir.list().length == 0) ZenFile.copy(getIconsDirectory(brandName), backupDir);
	}

	public static void backupOriginalWatermarks(String brandName) throws IOException {
		File backupDir = getWatermarkOriginalDirectory(brandName);
		if (backupDir.list().length == 0) ZenFile.copy(getWatermarkDirectory(brandName), backupDir);
	}

	/**
	 * Copies the whole brand folder under the new name and then makes the copy loadable: generated
	 * folders are dropped, and zenBrandName is rewritten because validateBrandPlugin rejects a
	 * folder whose name differs from that property.
	 */
	public static void copy(String brandName, String newBrandName) throws Exception {
		if (BrandProperties.isInstalled(newBrandName)) throw new Exception(newBrandName + " already exists");
		File sourceBrandFile = getBrandDirectory(brandName);
		File targetBrandFile = getBrandDirectory(newBrandName);
		ZenFile.copy(sourceBrandFile, targetBrandFile);
		// The sprite and temp folders are left out of the copy; temp holds the scratch and
		// original subfolders that belong to the source brand.
		ZenFile.removeFile(new File(targetBrandFile, "sprite"));
		ZenFile.removeFile(new File(targetBrandFile, "temp"));
		new BrandPlugin(targetBrandFile).updateProperty("zenBrandName", newBrandName);
		resetBrands(); // Get new brands loaded for use
	}

	public static void ensureGradientsFolder(String brandName) throws IOException {
		ZenFile.ensurePathExists(getGradientsDirectory(brandName));
	}

	public static File getBrandDirectory() {
		// In developer mode brands are read from the brands directory of the superclass; otherwise
		// they are read from the plug-in location where zips are unpacked.
		return Zen.isDeveloperMode() ? getBrandsDirectory() : new File(Zen.getBrandPluginLocation());
	}

	public static File getBrandDirectory(String brandName) {
		return new File(BrandPlugin.getBrandDirectory(), brandName);
	}

	public static File getBrandFile(String brandName, String resourcePath) {
		File brandLocation = new File(getBrandDirectory(), brandName);
		return new File(brandLocation, resourcePath);
	}

	/**
	 * Strips the last four characters, which assumes a ".zip" suffix: "juice.zip" becomes "juice".
	 */
	protected static String getBrandName(File file) {
		return file.getName().substring(0, file.getName().length() - 4);
	}

	/**
	 * Synchronized lazy build of the cache. The field is assigned before any folder is loaded
	 * because loadPlugin calls back into this method; that nested call sees the non-null map and
	 * returns it instead of recursing. When the plug-in location holds no brand folders, the
	 * built-in zips are installed first. A brand that fails to load is logged and left out, and it
	 * does not stop the others.
	 */
	static protected synchronized Map<String, BrandPlugin> getBrandPlugins() {
		if (brandPlugins == null) {
			brandPlugins = new HashMap<String, BrandPlugin>();
			if (getInstalledBrandFolders().isEmpty()) {
				try {
					installBuiltInPlugins(false);
				} catch (Exception ex) {
					Zen.logError("Failed to install built-in brands from Zen.", ex);
				}
			}
			for (File file : getInstalledBrandFolders()) {
				try {
					loadPlugin(file);
				} catch (Exception ex) {
					Zen.logError("Failed to process brand plug-in: " + file.getName(), ex);
				}
			}
		}
		return brandPlugins;
	}

	public static File getGradientLocation(String brandName, String imageName) {
		return new File(getGradientsDirectory(brandName), imageName);
	}

	public static List<String> getGradientNames(String brandName) {
		return getImageNames(getGradientsDirectory(brandName));
	}

	/**
	 * Reads the brand from disk each time rather than from the cache, so the result reflects the
	 * current brand.properties.
	 */
	public static Map<String, LinearGradientMaker> getGradients(String brandName) throws IOException {
		BrandPlugin brandPlugin = readBrand(brandName);
		return brandPlugin.gradientsFromJSON(brandPlugin.getGradientJSON());
	}

	public static File getGradientsDirectory(String brandName) {
		return new File(getImageDirectory(brandName), GRADIENTS_DIRECTORY);
	}

	/**
	 * The scratch flag selects the temp/scratch/icons folder, which is created on demand;
	 * otherwise the live icons folder is used.
	 */
	public static File getIconLocation(String brandName, boolean scratch, String iconName) throws IOException {
		return new File(scratch ? getIconsScratchDirectory(brandName) : getIconsDirectory(brandName), iconName);
	}

	/**
	 * Returns image file names only, matched on a case-insensitive extension and sorted
	 * case-insensitively. A missing icons folder gives an empty list instead of an error.
	 */
	public static List<String> getIconNames(String brandName) {
		File iconDir = getIconsDirectory(brandName);
		if (!iconDir.exists()) return new ArrayList<String>();
		String[] filenames = iconDir.list(new FilenameFilter() {
			public boolean accept(File file, String filename) {
				filename = filename.toLowerCase();
				return getImageExtensions().contains(ZenFile.fileExtension(filename).toLowerCase());
			}
		});
		List<String> imageNames = new ArrayList<String>(new ZenList(filenames));
		Collections.sort(imageNames, String.CASE_INSENSITIVE_ORDER);
		return imageNames;
	}

	public static File getIconsDirectory(String brandName) {
		return getBrandFile(brandName, ICONS_DIRECTORY);
	}

	/**
	 * Lives under temp/original and is created on demand, so callers can list it without checking
	 * that it exists.
	 */
	public static File getIconsOriginalDirectory(String brandName) throws IOException {
		File dir = new File(getOriginalDirectory(brandName), ICONS_DIRECTORY);
		ZenFile.ensurePathExists(dir);
		return dir;
	}

	public static File getIconsScratchDirectory(String brandName) throws IOException {
		File dir = new File(getScratchDirectory(brandName), ICONS_DIRECTORY);
		ZenFile.ensurePathExists(dir);
		return dir;
	}

	public static File getImageDirectory(String brandName) {
		return getBrandFile(brandName, IMAGES_DIRECTORY);
	}

	public static List<String> getImageExtensions() {
		return IMAGE_EXTENSIONS;
	}

	public static File getImageLocation(String brandName, String imageName) {
		return new File(getImageDirectory(brandName), imageName);
	}

	/**
	 * Same filtering and ordering as getIconNames, but for any directory; the gradient, watermark
	 * and image name lookups all go through here.
	 */
	public static List<String> getImageNames(File aDirectory) {
		if (!aDirectory.exists()) return new ArrayList<String>();
		String[] filenames = aDirectory.list(new FilenameFilter() {
			public boolean accept(File file, String filename) {
				filename = filename.toLowerCase();
				return getImageExtensions().contains(ZenFile.fileExtension(filename).toLowerCase());
			}
		});
		List<String> imageNames = new ArrayList<String>(new ZenList(filenames));
		Collections.sort(imageNames, String.CASE_INSENSITIVE_ORDER);
		return imageNames;
	}

	public static List<String> getImageNames(String brandName) {
		return getImageNames(getImageDirectory(brandName));
	}

	/**
	 * Maps each image file name to its decoded image, in the same sorted name order. A file that
	 * throws while it is read is skipped, so one bad file does not lose the rest.
	 */
	public static Map<String, Image> getImages(File aDirectory) {
		Map<String, Image> images = new HashMap<String, Image>();
		if (!aDirectory.exists()) return images;
		String[] filenames = aDirectory.list(new FilenameFilter() {
			public boolean accept(File file, String filename) {
				filename = filename.toLowerCase();
				return getImageExtensions().contains(ZenFile.fileExtension(filename).toLowerCase());
			}
		});
		List<String> imageNames = new ArrayList<String>(new ZenList(filenames));
		Collections.sort(imageNames, String.CASE_INSENSITIVE_ORDER);
		for (String name : imageNames) {
			File imageFile = new File(aDirectory, name);
			try {
				Image image = ImageIO.read(imageFile);
				images.put(name, image);
			} catch (IOException e) {
				continue;
			}
		}
		return images;
	}

	public static Map<String, Image> getImages(String brandName) {
		return getImages(getImageDirectory(brandName));
	}

	/**
	 * Only visible subdirectories count as brands; the .zip files that sit beside them and any
	 * dot-folders are ignored.
	 */
	static protected List<File> getInstalledBrandFolders() {
		List<File> files = new ArrayList<File>();
		File pluginDirectory = new File(Zen.getBrandPluginLocation());
		for (File file : pluginDirectory.listFiles()) {
			if (file.isDirectory() && !file.getName().startsWith(".")) files.add(file);
		}
		return files;
	}

	public static File getOriginalDirectory(String brandName) throws IOException {
		File dir = new File(getTempDirectory(brandName), ORIGINAL_DIRECTORY);
		ZenFile.ensurePathExists(dir);
		return dir;
	}

	public static BrandPlugin getPlugin(String brandName) {
		return getBrandPlugins().get(brandName);
	}

	/**
	 * The key set is copied into a new list before it is returned.
	 */
	public static List<String> getPluginBrandNames() {
		// copy the map so modifications don't impact getBrandPlugins()
		return new ArrayList<String>(getBrandPlugins().keySet());
	}

	public static File getPluginBrandZipFile(String brandName) {
		// The suffix is added only when it is missing, so "juice" and "juice.zip" both map to
		// "juice.zip".
		String filename = brandName + (brandName.endsWith(".zip") ? "" : ".zip");
		return new File(Zen.getBrandPluginLocation(), filename);
	}

	public static File getScratchDirectory(String brandName) throws IOException {
		File dir = new File(getTempDirectory(brandName), SCRATCH_DIRECTORY);
		ZenFile.ensurePathExists(dir);
		return dir;
	}

	/**
	 * Base of the temp/scratch/... and temp/original/... chains; every getter in these chains
	 * creates its folder before returning it.
	 */
	public static File getTempDirectory(String brandName) throws IOException {
		File dir = getBrandFile(brandName, TEMP_DIRECTORY);
		ZenFile.ensurePathExists(dir);
		return dir;
	}

	public static File getWatermarkDirectory(String brandName) {
		return new File(getImageDirectory(brandName), WATERMARKS_DIRECTORY);
	}

	public static File getWatermarkLocation(String brandName, boolean scratch, String watermarkName) throws IOException {
		return new File(scratch ? getWatermarkScratchDirectory(brandName) : getWatermarkDirectory(brandName),
				watermarkName);
	}

	public static List<String> getWatermarkNames(String brandName) {
		return getImageNames(getWatermarkDirectory(brandName));
	}

	public static File getWatermarkOriginalDirectory(String brandName) throws IOException {
		File dir = new File(getOriginalDirectory(brandName), WATERMARKS_DIRECTORY);
		ZenFile.ensurePathExists(dir);
		return dir;
	}

	public static Map<String, Image> getWatermarks(String brandName) {
		return getImages(getWatermarkDirectory(brandName));
	}

	public static File getWatermarkScratchDirectory(String brandName) throws IOException {
		File dir = new File(getScratchDirectory(brandName), WATERMARKS_DIRECTORY);
		ZenFile.ensurePathExists(dir);
		return dir;
	}

	/**
	 * Does nothing in developer mode. With reinstall false every built-in zip is written out and
	 * unpacked. With reinstall true only brands whose zip already exists are refreshed, so a
	 * removed built-in brand is not brought back.
	 */
	static public void installBuiltInPlugins(boolean reinstall) throws Exception {
		if (Zen.isDeveloperMode()) { return; }
		for (String brand : BUILT_IN_BRANDS) {
			File outputFile = new File(Zen.getBrandPluginLocation(), brand + ".zip");
			if (reinstall && !outputFile.exists()) continue;
			if (Zen.isProfilingOn()) Zen.log("Installing brand: " + brand);
			ZenFile.writeInputStream(ThemeResource.brandResource(brand + ".zip"), outputFile);
			unpackPlugin(outputFile);
		}
	}

	static public boolean isPlugin(String brandName) {
		return getPlugin(brandName) != null;
	}

	/**
	 * Validation runs before the brand goes into the cache, so an invalid folder is never cached.
	 * The error is logged here and rethrown to the caller.
	 */
	public static void loadPlugin(File brandFolder) throws Exception {
		try {
			BrandPlugin candidate = new BrandPlugin(brandFolder);
			candidate.validateBrandPlugin();
			getBrandPlugins().put(candidate.getBrandName(), candidate);
		} catch (Exception ex) {
			Zen.logError("Unable to process brand plugin " + brandFolder.getName(), ex);
			throw ex;
		}
	}

	/**
	 * The list holds "from/to" entries such as "toolbar-hide-on.png/toolbar-hide-hover.png", each
	 * moving one file and possibly renaming it. Any entry that throws is skipped, and the boolean
	 * result of renameTo is not checked.
	 */
	static protected void moveFiles(String fileList, File sourceDir, File targetDir) {
		for (String filenames : ZenString.split(fileList)) {
			try {
				List<String> fromTo = ZenString.split(filenames, "/");
				new File(sourceDir, fromTo.get(0)).renameTo(new File(targetDir, fromTo.get(1)));
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Always builds a new instance from the brand folder and bypasses the cache.
	 */
	public static BrandPlugin readBrand(String brandName) throws IOException {
		return new BrandPlugin(getBrandDirectory(brandName));
	}

	/**
	 * Removes every trace of the brand in turn: the cache entry, the zip, then the unpacked
	 * folder. It then resets, so the next getBrandPlugins call rescans the folders.
	 */
	public static void removePlugin(String brandName) {
		getBrandPlugins().remove(brandName);
		getPluginBrandZipFile(brandName).delete();
		removeUnpackedPlugin(brandName);
		resetBrands(); // Get new brands loaded for use
	}

	static public void removeUnpackedPlugin(String brandName) {
		FileUtils.deleteDir(new File(Zen.getBrandPluginLocation(), brandName));
	}

	/**
	 * In developer mode the whole plug-in location is deleted. Otherwise the built-in brands that
	 * still have zips are re-extracted. Either way the cache is dropped, and the next
	 * getBrandPlugins call rebuilds it.
	 */
	static public void resetBrands() {
		try {
			if (Zen.isDeveloperMode()) {
				uninstallAllPlugins();
			} else {
				installBuiltInPlugins(true);
			}
		} catch (Exception e) {
			Zen.logError("Failed to " + (Zen.isDeveloperMode() ? "uninstall" : "install")
					+ " brand plug-ins after developer settings changed.");
		}
		brandPlugins = null;
	}

	public static void restoreIconsFromBackup(String brandName) throws IOException {
		File backupDir = getIconsOriginalDirectory(brandName);
		ZenFile.copy(backupDir, getIconsDirectory(brandName));
	}

	/**
	 * Returns an empty list for a brand name that is not installed; otherwise it checks every
	 * space and keeps those whose theme settings use this brand.
	 */
	public static List<Space> spacesUsingBrand(String brandName) {
		List spaces = new ArrayList();
		if (!BrandProperties.isInstalled(brandName)) return spaces;
		for (Space space : Zen.getAllSpaces()) {
			if (ZenThemeSettings.isUsingBrand(space.getKey(), brandName)) {
				spaces.add(space);
			}
		}
		return spaces;
	}

	static public void uninstallAllPlugins() {
		FileUtils.deleteDir(new File(Zen.getBrandPluginLocation()));
	}

	/**
	 * Extracts "<name>.zip" into a sibling folder "<name>". Any earlier folder of that name is
	 * deleted first so no stale files survive. The result is validated, which can also repair a
	 * zip that wraps everything in one extra folder, and updateBrand then migrates the layout.
	 * Only IOExceptions are logged here; other exceptions from validation are thrown without this
	 * message.
	 */
	static public void unpackPlugin(File brandZipFilePath) throws Exception {
		try {
			String brandName = getBrandName(brandZipFilePath);
			ZipFile zip = new ZipFile(brandZipFilePath, new File(brandZipFilePath.getParent(), brandName));
			removeUnpackedPlugin(brandName);
			zip.extractAll();
			BrandPlugin candidate = new BrandPlugin(zip.getTargetDirectory());
			candidate.validateBrandPlugin();
			updateBrand(brandName);
		} catch (IOException ex) {
			Zen.logError("Unable to process brand plugin " + getBrandName(brandZipFilePath), ex);
			throw ex;
		}
	}

	/**
	 * Migrates a brand to the current folder layout. Named icon images move from images to icons,
	 * some renamed, such as comment-bubble_single.gif to bubble-single.gif. Watermark images move
	 * out of images only when the version check passes. Listed leftovers are then deleted. The
	 * wizard-cancel files named in removeIcons are moved into icons first, so the final removal
	 * deletes them there. Running it again does little, because moved files are gone from images
	 * and removing an absent file is harmless.
	 */
	public static void updateBrand(String brandName) throws IOException {
		String moveImagesToIcons = "add-page-hover.gif/add-page-hover.gif add-page.gif/add-page.gif check-hover.gif/check-hover.gif check.gif/check.gif content-hover.gif/content-hover.gif content.gif/content.gif edit-pencil-hover.gif/edit-pencil-hover.gif edit-pencil.gif/edit-pencil.gif edit-title-hover.gif/edit-title-hover.gif edit-title.gif/edit-title.gif expando-hover.gif/expando-hover.gif expando-reverse-hover.gif/expando-reverse-hover.gif expando-reverse.gif/expando-reverse.gif expando.gif/expando.gif gear-hover.gif/gear-hover.gif gear.gif/gear.gif left-arrow-hover.gif/left-arrow-hover.gif left-arrow.gif/left-arrow.gif master-hover.gif/master-hover.gif master.gif/master.gif no-access-hover.gif/no-access-hover.gif no-access.gif/no-access.gif non-master-hover.gif/non-master-hover.gif non-master.gif/non-master.gif page-hover.gif/page-hover.gif page.gif/page.gif pencil-outline.gif/pencil-outline.gif pencil.gif/pencil.gif people-hover.gif/people-hover.gif people.gif/people.gif right-arrow-hover.gif/right-arrow-hover.gif right-arrow.gif/right-arrow.gif section-hover.png/section-hover.png section.png/section.png share-hover.gif/share-hover.gif share.gif/share.gif star-hover.gif/star-hover.gif star.gif/star.gif toolbar-hide-on.png/toolbar-hide-hover.png toolbar-hide.png/toolbar-hide.png toolbar-show-on.png/toolbar-show-hover.png toolbar-show.png/toolbar-show.png trash-hover.gif/trash-hover.gif trash.gif/trash.gif watch-hover.gif/watch-hover.gif watch.gif/watch.gif wizard-cancel_hover.gif/wizard-cancel-hover.gif wizard-cancel.gif/wizard-cancel.gif dropdown.gif/dropdown.gif dropdown-hover.gif/dropdown-hover.gif pencil-comments.gif/pencil-comments.gif remove-comments.gif/remove-comments.gif reply-comments.gif/reply-comments.gif rss-feed.gif/rss-feed.gif tree-closed.gif/tree-closed.gif tree-leaf.gif/tree-leaf.gif tree-open.gif/tree-open.gif  comment-bubble_single.gif/bubble-single.gif comment-bubble_double.gif/bubble-double.gif";
		String moveImagesToWatermarks = "draft.gif/draft.png historical.png/historical.png master-draft.png/master-draft.png master-watermark.png/master-watermark.png";
		String removeImages = "cancel.gif cancel-hover.gif arrow-right.gif blog-divider.gif bottom-shadow.png left.gif marker.gif spinner.gif tack.png tack-on.png";
		String removeIcons = "wizard-cancel.gif wizard-cancel-hover.gif";

		File iconDir = getIconsDirectory(brandName);
		ZenFile.ensurePathExists(iconDir);
		File watermarkDir = getWatermarkDirectory(brandName);
		if (Zen.isZenVersionAtLeast("5.2")) ZenFile.ensurePathExists(watermarkDir);
		File imageDir = getImageDirectory(brandName);
		moveFiles(moveImagesToIcons, imageDir, iconDir);
		if (Zen.isZenVersionAtLeast("5.2")) moveFiles(moveImagesToWatermarks, imageDir, watermarkDir);
		for (String filename : ZenString.split(removeImages))
			ZenFile.removeFile(new File(imageDir, filename));
		for (String filename : ZenString.split(removeIcons))
			ZenFile.removeFile(new File(iconDir, filename));
	}

	/**
	 * The brand name is the uploaded file's name without its extension.
	 */
	public static void uploadBrandPlugin(File pluginFile) throws Exception {
		uploadBrandPlugin(pluginFile, ZenFile.nameWithoutExtension(pluginFile));
	}

	/**
	 * Removes any existing brand of that name first, so an upload replaces it. The upload is then
	 * moved into the plug-in location as "<name>.zip" and unpacked, which validates it.
	 */
	public static void uploadBrandPlugin(File pluginFile, String brandName) throws Exception {
		String filename = brandName + ".zip";
		removePlugin(brandName);
		File brandFile = new File(Zen.getBrandPluginLocation(), filename);
		pluginFile.renameTo(brandFile);
		unpackPlugin(brandFile);
	}

	/**
	 * Stages a copy in the temp directory without the sprite and temp folders, zips the staged
	 * copy, and deletes it. The returned zip stays in the temp directory for the caller.
	 */
	public static File zipBrandContents(String brandName) throws Exception {
		File destination = ZenFile.getConfluenceTempDirectoryPath(brandName);
		ZenFile.copy(getBrandDirectory(brandName), destination);
		ZenFile.removeFile(new File(destination, "sprite"));
		ZenFile.removeFile(new File(destination, "temp"));
		File zipFile = ZenFile.getConfluenceTempDirectoryPath(brandName + ".zip");
		ZipFile.createZipFile(destination, zipFile);
		ZenFile.removeFile(destination);
		return zipFile;
	}

	protected File brandFolder;
	protected BrandProperties properties;

	/**
	 * Passes the folder's name to the superclass constructor. The folder name therefore becomes
	 * the brand name, which validateBrandPlugin compares with zenBrandName.
	 */
	public BrandPlugin(File brandFolder) throws IOException {
		super(brandFolder.getName());
		this.brandFolder = brandFolder;
	}

	/**
	 * Resolves a path relative to this brand's folder, not the current working directory.
	 */
	public File absolutePath(String filePath) {
		return new File(getBrandFolder(), filePath);
	}

	@Override
	protected Map defaultSettings() {
		try {
			String fileContents = ZenFile.readInputStream(new FileInputStream(absolutePath("brand.properties")));
			return resolveSelfReferencingProperties(fileContents);
		} catch (FileNotFoundException e) {
			Zen.logError("Failed to read theme settings from file: " + getPropertiesFile(), e);
			return new Properties();
		} catch (IOException e) {
			Zen.logError("Failed to read theme settings from file: " + getPropertiesFile(), e);
			return new Properties();
		}
	}

	/**
	 * Check for known brand plug-in structure problems, and react accordingly.
	 */
	protected void fixBrandStructure() {
		// Nothing is done when brand.properties already sits at the top level. Otherwise, if a
		// subfolder holds it, as in a zip of the enclosing directory, that subfolder's children
		// are moved up one level and the emptied subfolder is deleted.
		if (getBrandPropertiesPath() != null) return;
		File location = getBadlyZippedBrandLocation();
		if (location == null) return;
		for (File file : location.listFiles()) {
			file.renameTo(new File(getBrandFolder(), file.getName()));
		}
		location.delete();
	}

	/**
	 * Look for a brand location with everything in the wrong directory.
	 * 
	 * @return location, or null if not found.
	 */
	protected File getBadlyZippedBrandLocation() {
		// Returns the first subdirectory, in listFiles order, that directly contains
		// brand.properties; only one level is searched.
		for (File location : getBrandFolder().listFiles()) {
			if (!location.isDirectory()) continue;
			File props = new File(location, "brand.properties");
			if (props.exists()) return location;
		}
		return null;
	}

	protected File getBrandFile(String fileName, boolean isDirectory) {
		File file = new File(getBrandFolder(), fileName);
		// Returns null when the entry is missing or its type does not match: asking for "images"
		// as a directory gives null if "images" is a plain file.
		return file.exists() && file.isDirectory() == isDirectory ? file : null;
	}

	protected File getBrandFolder() {
		return brandFolder;
	}

	protected File getBrandFontsPath() {
		return getBrandFile(FONTS_DIRECTORY, true);
	}

	public File getBrandIconsPath() {
		return getBrandFile(ICONS_DIRECTORY, true);
	}

	public File getBrandImagesPath() {
		return getBrandFile(IMAGES_DIRECTORY, true);
	}

	protected File getBrandPropertiesPath() {
		return getBrandFile("brand.properties", false);
	}

	/**
	 * The raw JSON string for the gradients; gradientsFromJSON parses it.
	 */
	protected String getGradientJSON() {
		return get("gradients");
	}

	/* Color and Opacity getters */
	protected String getHoverGradientStart() {
		return get("hoverGradientStart");
	}

	protected String getHoverGradientStop() {
		return get("hoverGradientStop");
	}

	protected int getHoverOpacity() {
		return getInteger("hoverOpacity");
	}

	protected String getIconGradientStart() {
		return get("iconGradientStart");
	}

	protected String getIconGradientStop() {
		return get("iconGradientStop");
	}

	protected int getIconOpacity() {
		return getInteger("iconOpacity");
	}

	protected String getWatermarkGradientStart() {
		return get("watermarkGradientStart");
	}

	protected String getWatermarkGradientStop() {
		return get("watermarkGradientStop");
	}

	protected int getWatermarkOpacity() {
		return getInteger("watermarkOpacity");
	}

	/**
	 * Expects an object keyed by output file name, for example
	 * {"bar.png":{"height":30,"width":1,"startPercent":0,"stopPercent":100,"startRGB":"...","stopRGB":"..."}}.
	 * Each entry becomes one gradient maker. An unset string gives an empty map, so no gradients
	 * are drawn.
	 */
	protected Map<String, LinearGradientMaker> gradientsFromJSON(String gradientsJSON) {
		Map<String, LinearGradientMaker> gradients = new HashMap<String, LinearGradientMaker>();
		if (!Zen.isSet(gradientsJSON)) return gradients;
		JSONObject json = new JSONObject(gradientsJSON);
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String filename = it.next();
			JSONObject specs = json.getJSONObject(filename);
			LinearGradientMaker maker = new LinearGradientMaker(specs.getInt(GRADIENT_HEIGHT),
					specs.getInt(GRADIENT_WIDTH), specs.getInt(GRADIENT_START_PERCENT),
					specs.getInt(GRADIENT_STOP_PERCENT), specs.getString(GRADIENT_START_COLOR),
					specs.getString(GRADIENT_STOP_COLOR));
			gradients.put(filename, maker);
		}
		return gradients;
	}

	/**
	 * Runs icons, then gradients, then watermarks; each step reads the current brand properties
	 * independently.
	 */
	public void regenerateAllImages() throws IOException {
		regenerateIcons();
		regenerateGradients();
		regenerateWatermarks();
	}

	/**
	 * Creates the gradients folder first so each maker can write its file, then draws one image
	 * per entry in the JSON.
	 */
	public void regenerateGradients() throws IOException {
		ensureGradientsFolder(getBrandName());
		Map<String, LinearGradientMaker> gradients = gradientsFromJSON(getGradientJSON());
		for (String imageName : gradients.keySet()) {
			gradients.get(imageName).makeGradient(getGradientLocation(getBrandName(), imageName));
		}
	}

	/**
	 * IconMaker always runs first. If either colour of a pair is unset, the untinted originals are
	 * then copied back over the results. Non-hover originals are restored when the icon pair is
	 * incomplete, and "-hover" originals when the hover pair is incomplete. For example, with
	 * iconGradientStop empty but both hover colours set, star.gif is restored and star-hover.gif
	 * keeps its tint. The sprite is rebuilt only when something was restored.
	 */
	public void regenerateIcons() throws IOException {
		IconMaker.createIcons(getBrandName(), getIconGradientStart(), getIconGradientStop(), getIconOpacity(),
				getHoverGradientStart(), getHoverGradientStop(), getHoverOpacity(), false);
		boolean restoreIcons = !Zen.isSet(getIconGradientStart()) || !Zen.isSet(getIconGradientStop());
		boolean restoreHovers = !Zen.isSet(getHoverGradientStart()) || !Zen.isSet(getHoverGradientStop());
		if (restoreIcons || restoreHovers) {
			File brandIconDir = getIconsDirectory(getBrandName());
			for (File iconFile : getIconsOriginalDirectory(getBrandName()).listFiles()) {
				if (IMAGE_EXTENSIONS.contains(ZenFile.fileExtension(iconFile).toLowerCase()))
					if ((restoreIcons && !iconFile.getName().contains("-hover"))
							|| (restoreHovers && iconFile.getName().contains("-hover"))) {
						File target = new File(brandIconDir, iconFile.getName());
						// Existing files for the target are cleared through IconMaker before the
						// original is copied in.
						IconMaker.removeIconsWithRoot(target);
						ZenFile.copy(iconFile, target);
					}
			}
			SpriteMaker.makeSprite(getBrandName(), false);
		}
	}

	/**
	 * Works like regenerateIcons but with a single colour pair. If either watermark colour is
	 * unset, every original watermark image is copied back over the generated ones; no sprite is
	 * involved.
	 */
	public void regenerateWatermarks() throws IOException {
		WatermarkMaker.createWatermarks(getBrandName(), getWatermarkGradientStart(), getWatermarkGradientStop(),
				getWatermarkOpacity(), false);
		boolean restoreWatermarks = !Zen.isSet(getWatermarkGradientStart()) || !Zen.isSet(getWatermarkGradientStop());
		if (restoreWatermarks) {
			File brandWatermarkDir = getWatermarkDirectory(getBrandName());
			for (File watermarkFile : getWatermarkOriginalDirectory(getBrandName()).listFiles()) {
				if (IMAGE_EXTENSIONS.contains(ZenFile.fileExtension(watermarkFile).toLowerCase()))
					if (restoreWatermarks) {
						File target = new File(brandWatermarkDir, watermarkFile.getName());
						IconMaker.removeIconsWithRoot(target);
						ZenFile.copy(watermarkFile, target);
					}
			}
		}
	}

	/**
	 * Edits brand.properties as text so the rest of the file stays as it was. The quoted name
	 * matches literally at the start of a line, with optional spaces before "=". Only the first
	 * matching line is replaced, so "zenBrandName = juice" becomes "zenBrandName=copy". A property
	 * that is not found is appended on a new line using the platform line separator.
	 */
	public void updateProperty(String property, String value) throws IOException {
		String properties = ZenFile.readFile(getBrandPropertiesPath());
		String regex = "^" + Pattern.quote(property) + "\\s*=[^\\n]*";
		Matcher propertyMatcher = Pattern.compile(regex, Pattern.MULTILINE).matcher(properties);
		if (propertyMatcher.find()) {
			// quoteReplacement makes "$" and "\" in the value literal instead of group references.
			properties = propertyMatcher.replaceFirst(Matcher.quoteReplacement(property + "=" + value));
		} else {
			properties += System.getProperty("line.separator") + property + "=" + value;
		}
		ZenFile.write(properties, getBrandPropertiesPath());
	}

	/**
	 * Repairs a wrapped zip layout first, then checks that brand.properties exists, that its
	 * zenBrandName equals the folder name, and that an images folder exists. Each failed check is
	 * logged and thrown with a message for the user.
	 */
	protected void validateBrandPlugin() throws Exception {
		String help = " Make sure you zip only the brand.properties file and the images and fonts folders, and not the directory that contains them.";
		fixBrandStructure();
		if (getBrandPropertiesPath() == null) {
			Zen.logError("Missing brand.properties file in brand plug-in: " + getBrandName());
			throw new Exception(getBrandName() + " is missing the brand.properties file." + help);
		}
		Properties props = PropertyUtils.getPropertiesFromStream(new FileInputStream(getBrandPropertiesPath()));
		if (!props.get("zenBrandName").equals(getBrandName())) {
			String msg = "Brand name in brand.properties (" + props.get("zenBrandName")
					+ ") doesn't match zip file name (" + getBrandName() + ")";
			Zen.logError(msg);
			throw new Exception(msg);
		}
		// The loop throws only when a folder name already seen again equals this brand's name.
		List<String> taken = new ArrayList<String>();
		for (File brandFile : getInstalledBrandFolders()) {
			String brandName = brandFile.getName();
			if (taken.contains(brandName) && getBrandName().equals(brandName)) {
				Zen.logError("Found duplicate brand named: " + brandName);
				throw new Exception(brandName + " is already used by another brand.");
			}
			taken.add(brandName);
		}
		if (getBrandImagesPath() == null) {
			Zen.logError("Missing images folder in brand plug-in: " + getBrandName());
			throw new Exception(getBrandName() + " is missing the images folder." + help);
		}
	}

	/**
	 * Writes the CSS categories and then removes the CSS files listed for removal. It then does
	 * the same for scripts, so a file listed both to create and to remove ends up deleted.
	 */
	protected void writeZenExtraFiles(JSONObject filesJSON) throws IOException {
		writeZenExtraFiles(CSS_EXTRAS_ALL_MEDIA, "css", filesJSON);
		writeZenExtraFiles(CSS_EXTRAS_PRINT_MEDIA, "css", filesJSON);
		writeZenExtraFiles(CSS_EXTRAS_IGNORE, "css", filesJSON);
		writeZenExtraFiles(CSS_EXTRAS_CREATE, "css", filesJSON);
		removeZenExtraFiles(CSS_EXTRAS_REMOVE, "css", filesJSON);
		writeZenExtraFiles(JAVASCRIPT_EXTRAS, "scripts", filesJSON);
		writeZenExtraFiles(JAVASCRIPT_EXTRAS_IGNORE, "scripts", filesJSON);
		writeZenExtraFiles(JAVASCRIPT_EXTRAS_CREATE, "scripts", filesJSON);
		removeZenExtraFiles(JAVASCRIPT_EXTRAS_REMOVE, "scripts", filesJSON);
	}
	/**
	 * Deletes each listed file from the named folder under the brand; each name is checked by
	 * fileInDirectory before deletion.
	 */
	protected void removeZenExtraFiles(String category, String directoryName, JSONObject filesJSON) throws IOException {
		JSONArray files = filesJSON.getJSONArray(category);
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			String filename = file.getString("filename");
			File directory = new File(getBrandFolder(), directoryName);
			ZenFile.removeFile(fileInDirectory(directory, filename));
		}
	}
	/**
	 * Each array entry supplies "filename" and "contents". The name is checked before the folder
	 * is created, so a rejected name writes nothing.
	 */
	protected void writeZenExtraFiles(String category, String directoryName, JSONObject filesJSON) throws IOException {
		JSONArray files = filesJSON.getJSONArray(category);
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			String filename = file.getString("filename");
			String contents = file.getString("contents");
			File directory = new File(getBrandFolder(), directoryName);
			File target = fileInDirectory(directory, filename);
			ZenFile.ensurePathExists(directory);
			ZenFile.write(contents, target);
		}
	}

	/**
	 * Compares canonical paths so a name like "../brand.properties" that resolves outside the
	 * folder raises an IOException. The trailing separator stops a sibling such as "css-old" from
	 * passing as if it were inside "css".
	 */
	private static File fileInDirectory(File directory, String filename) throws IOException {
		File file = new File(directory, filename);
		String base = directory.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + filename);
		}
		return file;
	}

}
