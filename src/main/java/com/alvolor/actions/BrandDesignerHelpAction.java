/*
 * Builds help content for a brand designer field from message resources. Each value is looked up
 * under com.alvolor.brand.designer. plus the requested key and an optional suffix, and a key with
 * no defined text yields null. It also lists help images, keeping only those found on disk in
 * developer mode or on the classpath otherwise, and pairs each with its caption.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.core.util.ClassLoaderUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.ThemeResource;
import com.alvolor.theme.settings.ThemeProperties;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenString;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrandDesignerHelpAction extends ConfluenceActionSupport {
	public static final String KEY_ROOT = "com.alvolor.brand.designer.";
	public static final String IMAGES_SUFFIX = ".images";
	public static final String EXAMPLE_SUFFIX = ".example";
	public static final String DEFAULT_IMAGE_TYPE = ".png";
	public static final String HELP_PAGE = ".help.page";
	public static final String SUPPRESS_LABEL = ".suppress.label";
	public static final String IMAGE_FILE_LOCATION = "images/brand-designer/help/";
	protected String name;
	protected String key;
	protected List<String> args;
	/**
	 * The caption key is the images key plus the image name, e.g. key logo and image a.png give
	 * com.alvolor.brand.designer.logo.images.a.png.
	 */
	protected String getCaption(String imageName) {
		return getValueIfSpecified(getKeyWithRoot() + IMAGES_SUFFIX + "." + imageName);
	}

	public String getExample() {
		return getValueIfSpecified(getKeyWithRoot() + EXAMPLE_SUFFIX);
	}
	
	public String getFormattedMessage() {
		return getValueIfSpecified(getKeyWithRoot());
	}
	
	public String getHelpPage() {
		String helpPage = getValueIfSpecified(getKeyWithRoot() + HELP_PAGE);
		return Zen.isSet(helpPage) ? GeneralUtil.urlEncode(helpPage) : null;
	}
	
	protected String getImageListValue() {
		return getValueIfSpecified(getKeyWithRoot() + IMAGES_SUFFIX);
	}
	
	public List<List> getImageNamesWithCaptions() {
		List<String> imageNames = ZenString.splitCommaSeparated(getImageListValue());
		// With no images listed, falls back to the key plus .png, e.g. logo gives logo.png, which
		// is still kept only if it exists.
		if ( imageNames.isEmpty() ) imageNames.add(getKey() + DEFAULT_IMAGE_TYPE);
		List<List> namesWithCaptions = new ArrayList<List>();
		for ( String imageName : imageNames ) {
			if ( !imageExists(imageName) ) 
				continue;
			String caption = getCaption(imageName);
			// A missing caption becomes an empty string, so each entry is a two-element list of
			// name and caption.
			namesWithCaptions.add(Arrays.asList(new String [] { imageName, caption == null ? "" : caption }));
		}
		return namesWithCaptions;
	}

	public String getKeyWithRoot() {
		return KEY_ROOT + getKey();
	}
	
	/**
	 * A lookup that comes back unset or equal to the key itself counts as undefined and gives
	 * null. Otherwise the text is fetched a second time with args for substitution.
	 */
	public String getValueIfSpecified(String key) {
		if ( !Zen.isSet(key)) return null;
		String value = Zen.getText(key);
		return ( !Zen.isSet(value) || key.equals(value) ) ? null : Zen.getText(key, getArgs());
	}
	
	public boolean getBooleanValue(String key) {
		return ThemeProperties.booleanValue(getValueIfSpecified(key));
	}

	public boolean imageExists(String imageName) {
		String helpImageFileName = IMAGE_FILE_LOCATION + imageName;
		String imageFileLocation = ThemeResource.getServerFileLocation(helpImageFileName);
		// Developer mode checks the path on the file system; otherwise the same location is
		// resolved as a classpath resource relative to ZenThemeSettings.
		return Zen.isDeveloperMode() ? new File(imageFileLocation).exists() : ClassLoaderUtils.getResource(imageFileLocation, ZenThemeSettings.class) != null;
	}

	public boolean suppressLabel() {
		return getBooleanValue(getKeyWithRoot() + SUPPRESS_LABEL);
	}

	public List<String> getArgs() {
		return args;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setArgs(List<String> args) {
		this.args = args;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}
}
