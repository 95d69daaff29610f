/*
 * Finds the theme's files, either as resources embedded in the plugin or, in developer mode, as
 * files in an external directory chosen by ZenDeveloper. Embedded locations come from a three-step
 * lookup: the theme module descriptor whose complete key matches, then its resource descriptor
 * with a given name, then that descriptor's location. themeResource, themeResources and
 * themeResourceTextContents build on these locations and switch on developer mode. The class also
 * builds the direct and render URLs from the context path.
 */
package com.alvolor.theme;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.alvolor.core.Zen;
import com.alvolor.developer.ZenDeveloper;
import com.alvolor.util.ZenFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;

import org.apache.commons.collections.EnumerationUtils;

public class ThemeResource extends HttpServlet {
 	/**
 	 * Complete module key matched against each available theme descriptor's getCompleteKey.
 	 */
 	public static final String THEME_KEY = "com.alvolor:zen-theme";
 	public static final String THEME_MODULE_KEY = "zen-theme";

 	/**
 	 * Names of resource descriptors in the theme module, used to find the theme and brand
 	 * locations.
 	 */
 	protected static final String THEME_RESOURCE_DESCRIPTOR_TAG = "theme/";
 	protected static final String BRAND_RESOURCE_DESCRIPTOR_TAG = "brands/";

 	protected static final String RENDER_SERVLET_PATH = "/plugins/servlet/alvolor";

	public static InputStream brandResource(String aFilename) throws FileNotFoundException {
		// With no brands descriptor the location is empty, so the lookup path becomes "/" followed
		// by the filename.
		return ClassLoaderUtils.getResourceAsStream(getBrandResourceLocation() + "/" + aFilename, ThemeResource.class);
	}

	public static String directURL() {
		return ZenDeveloper.zenDirectURL(THEME_KEY);
	}

	protected static String externalFileLocation() {
		// Developer mode reads from the external folder; otherwise the embedded theme location is
		// used.
		return Zen.isDeveloperMode() ? ZenDeveloper.externalFileLocation(THEME_KEY) : getEmbeddedFileLocation(THEME_KEY);
	}

	protected static String getBrandResourceLocation() {
		ResourceDescriptor resourceDescriptor = getThemeResourceDescriptor(ThemeResource.THEME_KEY, ThemeResource.BRAND_RESOURCE_DESCRIPTOR_TAG);
		return resourceDescriptor == null ? "" : resourceDescriptor.getLocation();
	}

	protected static String getEmbeddedDirectURL(String aThemeKey) {
		return Zen.getContextPath() + "/download/resources/" + aThemeKey + "/theme";
	}

	protected static String getEmbeddedFileLocation(String aThemeKey) {
		String embeddedResourceDirectory = getThemeResourceDescriptorLocation(aThemeKey);
		// A trailing separator is stripped so that callers adding "/" + name don't produce a
		// double slash; for example "theme/" becomes "theme".
		if (embeddedResourceDirectory.endsWith("/") || embeddedResourceDirectory.endsWith("\\")) {
			embeddedResourceDirectory = embeddedResourceDirectory.substring(0, Math.max(0, embeddedResourceDirectory.length() -1));
		}
		return embeddedResourceDirectory;
	}

	public static String getPluginResource(String aFilename) {
		String location = getEmbeddedFileLocation(THEME_KEY);
		// A null filename returns the directory location itself.
		return aFilename == null ? location : location + "/" + aFilename;
	}
	public static String getServerFileLocation(String aFilename) {
		String location = externalFileLocation();
		return aFilename == null ? location : location + "/" + aFilename;
	}

	protected static ThemeModuleDescriptor getThemeDescriptor(String aThemeKey) {
		// Linear scan of every available theme descriptor; returns null when none has the key.
		Iterator descriptorsIt = Zen.getThemeManager().getAvailableThemeDescriptors().iterator();
		while (descriptorsIt.hasNext()) {
			ThemeModuleDescriptor descriptor = (ThemeModuleDescriptor)descriptorsIt.next();
			if (descriptor.getCompleteKey().equals(aThemeKey)) {
				return descriptor;
			}
		}
		return null;
	}

	protected static ResourceDescriptor getThemeResourceDescriptor(String aThemeKey) {
		return getThemeResourceDescriptor(aThemeKey, THEME_RESOURCE_DESCRIPTOR_TAG);
	}

	protected static ResourceDescriptor getThemeResourceDescriptor(String aThemeKey, String resourceName) {
		ThemeModuleDescriptor themeDescriptor = getThemeDescriptor(aThemeKey);
		if (themeDescriptor == null) return null;

		Iterator resourceDescriptorsIt = themeDescriptor.getResourceDescriptors().iterator();
		while (resourceDescriptorsIt.hasNext()) {
			ResourceDescriptor resourceDescriptor = (ResourceDescriptor)resourceDescriptorsIt.next();
			// The first resource descriptor with a matching name wins; null when the theme or the
			// name is absent.
			if (resourceDescriptor.getName().equals(resourceName)) return resourceDescriptor;
		}
		return null;
	}

	protected static String getThemeResourceDescriptorLocation(String aThemeKey) {
		// Only the Zen theme key yields a location; any other key, or a missing descriptor, gives
		// an empty string.
		if (!THEME_KEY.equals(aThemeKey)) return "";
		ResourceDescriptor resourceDescriptor = getThemeResourceDescriptor(aThemeKey);
		if (resourceDescriptor == null) return "";
		return resourceDescriptor.getLocation();
	}

	public static Plugin getZenPlugin() {
		// Requires the Zen theme descriptor to be available, since getThemeDescriptor returns null
		// otherwise.
		return getThemeDescriptor(THEME_KEY).getPlugin();
	}

	public static Date getZenPluginLoaded() {
		return getZenPlugin().getDateLoaded();
	}

	public static String parseFileLocation() {
		return parseFileLocation(THEME_KEY);
	}

	public static String parseFileLocation(String aThemeKey) {
		// In developer mode the Zen theme key is always used, whatever theme key is passed.
		return Zen.isDeveloperMode() ? ZenDeveloper.confluenceInstallFileLocation(THEME_KEY) : getEmbeddedFileLocation(aThemeKey);
	}

	public static String renderURL() {
		return Zen.getContextPath() + RENDER_SERVLET_PATH;
	}

	public static InputStream themeResource(String aFilename) throws FileNotFoundException {
		if (Zen.isDeveloperMode()) {
			// In developer mode a missing file surfaces as the FileNotFoundException from
			// FileInputStream.
			return new FileInputStream(new File(getServerFileLocation(aFilename)));
		}
		else {
			InputStream stream = ClassLoaderUtils.getResourceAsStream(parseFileLocation() + "/" + aFilename, ThemeResource.class);
			// A missing embedded file is reported as a missing file on disk is.
			if (stream == null) throw new FileNotFoundException(aFilename);
			return stream;
		}
	}

	public static List themeResources(String aLocation) throws IOException {
		if (Zen.isDeveloperMode()) {
			File dir = new File(getServerFileLocation(aLocation));
			// A missing or non-directory location yields an empty list rather than an error.
			return dir.isDirectory() ? Arrays.asList(dir.listFiles()) : new ArrayList();
		}
		else {
			// Outside developer mode the elements come from the class loader lookup rather than
			// being File objects, so element types differ by mode.
			return EnumerationUtils.toList(ClassLoaderUtils.getResources(parseFileLocation() + "/" + aLocation, ThemeResource.class));
		}
	}

	/** Convenience */
	public static String themeResourceTextContents(String aFilename, String defaultText) {
		try {
			// A missing resource, on disk or embedded, raises FileNotFoundException and gives the
			// default text.
			return ZenFile.readInputStream(themeResource(aFilename));
		}
		catch (IOException ex) {
			// Any read failure is logged and the caller's default text is returned instead.
			Zen.logError("Failed to read theme resource file: " + aFilename, ex);
			return defaultText;
		}
	}
}
