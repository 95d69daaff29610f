/*
 * Reads one brand's settings from its brand.properties file and decides which brand applies to the
 * current request. The order is a domain override, then a group override, then the
 * admin-configured default, and finally the first available brand. Available brands are the brand
 * folders in the developer directory in developer mode, or the installed brand plugins otherwise.
 * The two override files are read lazily into static caches that last until
 * resetBrandOverridesCache. Loaded settings have Velocity references between properties resolved
 * until the text stops changing.
 */
package com.alvolor.theme.settings;

import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.core.util.PropertyUtils;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.core.Zen;
import com.alvolor.theme.ThemeResource;
import com.alvolor.util.ZenFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BrandProperties extends ThemeProperties {
	public static final String PROPERTIES_FILE = "brand.properties";
	/**
	 * Built with the platform separator, so it serves both as a relative path and as a directory
	 * name.
	 */
	public static final String BRANDS_DIRECTORY = "designs" + ZenFile.separator() + "brands";
	public static final String DEFAULT_BRAND_KEY = "com.alvolor.default.brand";
	public static final String ZEN_BUILD_NUMBER = "zenBuildNumber";
	public static final String ZEN_BRAND_NAME = "zenBrandName";
	public static final String ANONYMOUS = "anonymous";

	public static final String DOMAIN_BRAND_OVERRIDES_FILENAME = "domain-brand.properties";
	public static final String GROUP_BRAND_OVERRIDES_FILENAME = "group-brand.properties";
	/**
	 * Static caches shared by every instance; null means the file has not been read yet.
	 */
	public static Properties domainBrandOverrides, groupBrandOverrides;

	public static List<String> getAvailableBrands() {
		List<String> brands = Zen.isDeveloperMode() ? getZenDeveloperBrands() : BrandPlugin.getPluginBrandNames();
		// Sorted case-insensitively, so "alpha" comes before "Beta"; the first entry is the
		// fallback default.
		Collections.sort(brands, String.CASE_INSENSITIVE_ORDER);
		return brands;
	}

	public static File getBrandsDirectory() {
		return new File(ThemeResource.getServerFileLocation(BRANDS_DIRECTORY));
	}

	/** The admin configured the brand to be used by default. */
	public static String getConfiguredDefaultBrandName() {
		return ZenBandanaManager.getEntry(null, DEFAULT_BRAND_KEY);
	}

	/** Brands can be configured to be used by domain or by group. Such an override
	 * takes precedence over the configured default brand. */
	public static String getDefaultBrandName() {
		// Blocks until Confluence setup is complete, because the override and default lookups read
		// Confluence state.
		Zen.waitForConfluenceSetupComplete();
		String brandName = getOverrideBrand();
		// An override wins; the admin-configured default is only consulted when no override
		// applies.
		if (!Zen.isSet(brandName)) brandName = getConfiguredDefaultBrandName();
		// A configured brand that is no longer installed is discarded so the first-available
		// fallback below can take over.
		if (!BrandPlugin.isInstalled(brandName)) brandName = null;

		// default to the first available brand
		if (brandName == null && !getAvailableBrands().isEmpty()) {
			// Null is returned only when no brands are available at all.
			brandName = getAvailableBrands().get(0);
		}
		return brandName;
	}

	protected static Properties getDomainBrandOverrides() {
		// Read once on first use; later edits to the file are seen only after
		// resetBrandOverridesCache.
		if (domainBrandOverrides == null) {
			File propertiesFile = new File(Zen.getZenConfigLocation() + ZenFile.separator() + DOMAIN_BRAND_OVERRIDES_FILENAME);
			domainBrandOverrides = ZenFile.readProperties(propertiesFile);
		}
		return domainBrandOverrides;
	}

	protected static Properties getGroupBrandOverrides() {
		if (groupBrandOverrides == null) {
			File propertiesFile = new File(Zen.getZenConfigLocation() + ZenFile.separator() + GROUP_BRAND_OVERRIDES_FILENAME);
			groupBrandOverrides = ZenFile.readProperties(propertiesFile);
		}
		return groupBrandOverrides;
	}

	public static String getOverrideBrand() {
		Properties domainBrands = getDomainBrandOverrides();
		// The domain name is lowercased, so keys in domain-brand.properties must be lowercase to
		// match.
		String domainBrand = domainBrands.getProperty(Zen.getDomainName().toLowerCase());
		if (Zen.isSet(domainBrand) && isInstalled(domainBrand)) return domainBrand;

		Properties groupBrands = getGroupBrandOverrides();
		// Anonymous users are matched only against the "anonymous" key, never against group names.
		if (Zen.isAnonymousUser()) {
			String groupBrand = groupBrands.getProperty(ANONYMOUS);
			if (Zen.isSet(groupBrand) && isInstalled(groupBrand)) return groupBrand;
		}
		else {
			// loop through each group to see if the user is a member
			for (String groupName : groupBrands.stringPropertyNames()) {
				// stringPropertyNames returns an unordered set, so when a user is in several
				// listed groups, file order does not decide which brand wins.
				if (Zen.isGroupMember(groupName)) {
					String groupBrand = groupBrands.getProperty(groupName);
					// A listed brand that is not installed is skipped and the next matching group
					// is tried.
					if (isInstalled(groupBrand)) return groupBrand;
				}
			}
		}

		// Null tells getDefaultBrandName to fall back to the configured default.
		return null;
	}

	protected static File getPropertiesLocation(String brandName) {
		// Relative path that themeResource resolves under the theme location, for example
		// "designs/brands/<name>" in developer mode and "brands/<name>" otherwise.
		return new File(Zen.isDeveloperMode() ? BRANDS_DIRECTORY : "brands", brandName);
	}

	protected static List<String> getZenDeveloperBrands() {
		List<String> brands = new ArrayList();

		File brandsDirectory = getBrandsDirectory();
		// A developer folder without a brands directory holds no brands.
		if (!brandsDirectory.isDirectory()) return brands;
		for (File file: brandsDirectory.listFiles()) {
			// Only subfolders that contain a brand.properties file count as brands.
			if (file.isDirectory() && new File(file, PROPERTIES_FILE).exists()) brands.add(file.getName());
		}

		return brands;
	}

	public static boolean isConfiguredDefaultBrand(String brandName) {
		// A null brand name is never the configured default.
		return brandName != null && brandName.equals(getConfiguredDefaultBrandName());
	}

	public static boolean isInstalled(String brandName) {
		// Rescans the available brands on every call.
		return getAvailableBrands().contains(brandName);
	}

	protected static void resetBrandOverridesCache() {
		// The next override lookup rereads both files.
		domainBrandOverrides = null; groupBrandOverrides = null;
	}

	public static void setDefaultBrandName(String brandName) {
		ZenBandanaManager.saveEntry(null, DEFAULT_BRAND_KEY, brandName);
	}

	protected String brandName;

	public BrandProperties(String brandName) {
		this.brandName = brandName;
	}

	@Override protected Map defaultSettings() {
		try {
			// Goes through ThemeResource, so in developer mode the file is read from disk and
			// otherwise from the plugin.
			String fileContents = ZenFile.readInputStream(ThemeResource.themeResource(getPropertiesFile()));
			return resolveSelfReferencingProperties(fileContents);
		}
		catch (FileNotFoundException e) {
			Zen.logError("Failed to read theme settings from file: " + getPropertiesFile(), e);
			return new Properties();
		}
		catch (IOException e) {
			Zen.logError("Failed to read theme settings from file: " + getPropertiesFile(), e);
			return new Properties();
		}
	}

	protected Properties resolveSelfReferencingProperties(String fileContents) throws IOException {
		// substitute any self-references repeatedly until the properties have converged,
		// giving up after about twenty passes
		Properties props; int count = 0;
		String prev;

		do {
			props = new Properties();
			props.load(new StringReader(fileContents));

			prev = fileContents;
			fileContents = VelocityUtils.getRenderedContent(fileContents, props);

			if (count++ > 20) {
				Zen.logError("Probably infinite loop detected in brand properties references. Twenty passes and still changing.");
				break;
			}
		}
		while (!prev.equals(fileContents));
		return props;
	}

	public Map settingsBeforeSubstitution() {
		try {
			// Reads the raw file from the brand plugin's directory without any Velocity
			// substitution, unlike the cached settings.
			File location = new File(BrandPlugin.getBrandDirectory(getBrandName()), PROPERTIES_FILE);
			return PropertyUtils.getPropertiesFromStream(new FileInputStream(location));
		}
		catch (FileNotFoundException e) {
			Zen.logError("Failed to read theme settings from file: " + getPropertiesFile(), e);
			return new Properties();
		}
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandNameInProperties() {
		// The name stored inside the file, which can differ from the brand name this object was
		// created with.
		return get(ZEN_BRAND_NAME);
	}

	public String getBuildNumber() {
		return get(ZEN_BUILD_NUMBER);
	}

	@Override protected String getPropertiesFile() {
		return getPropertiesLocation(getBrandName()) + ZenFile.separator() + PROPERTIES_FILE;
	}
}
