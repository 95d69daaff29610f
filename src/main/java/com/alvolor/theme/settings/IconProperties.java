/*
 * Holds a brand's icon colour and opacity settings, read from icon.properties in that brand's
 * icons directory through BrandPlugin. The file is read straight from disk and parsed as
 * properties, with no Velocity substitution. getIconProperties packs the six icon and hover values
 * into a JSON string. updateProperty rewrites a single key in the file itself.
 */
package com.alvolor.theme.settings;

import com.atlassian.json.jsonorg.JSONObject;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

public class IconProperties extends ThemeProperties {
	public static final String PROPERTIES_FILE = "icon.properties";

	public static final String ICON_GRADIENT_START_KEY = "iconGradientStart";
	public static final String ICON_GRADIENT_STOP_KEY = "iconGradientStop";
	public static final String ICON_OPACITY_KEY = "iconOpacity";
	public static final String HOVER_GRADIENT_START_KEY = "hoverGradientStart";
	public static final String HOVER_GRADIENT_STOP_KEY = "hoverGradientStop";
	public static final String HOVER_OPACITY_KEY = "hoverOpacity";

	public String getIconProperties() {
		JSONObject json = new JSONObject();
		json.put(ICON_GRADIENT_START_KEY, get(ICON_GRADIENT_START_KEY));
		json.put(ICON_GRADIENT_STOP_KEY, get(ICON_GRADIENT_STOP_KEY));
		json.put(ICON_OPACITY_KEY, get(ICON_OPACITY_KEY));
		json.put(HOVER_GRADIENT_START_KEY, get(HOVER_GRADIENT_START_KEY));
		json.put(HOVER_GRADIENT_STOP_KEY, get(HOVER_GRADIENT_STOP_KEY));
		json.put(HOVER_OPACITY_KEY, get(HOVER_OPACITY_KEY));
		return json.toString();
	}

	@Override protected Map defaultSettings() {
		try {
			// Reads from disk whether or not developer mode is on, unlike BrandProperties, which
			// goes through ThemeResource.
			String fileContents = ZenFile.readFile(getPropertiesFile());
			Properties props = new Properties();
			props.load(new StringReader(fileContents));
			return props;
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

	public static IconProperties forBrand(String brandName) {
		return new IconProperties(brandName);
	}

	protected String brandName;

	protected IconProperties(String brandName) {
		// An unset brand name falls back to the brand chosen by
		// BrandProperties.getDefaultBrandName.
		if (!Zen.isSet(brandName)) brandName = BrandProperties.getDefaultBrandName();

		this.brandName = brandName;
	}

	@Override protected String getPropertiesFile() {
		return BrandPlugin.getIconsDirectory(getBrandName()) + ZenFile.separator() + PROPERTIES_FILE;
	}

	public String getBrandName() {
		return brandName;
	}

	public void updateProperty(String property, String value) throws IOException {
		String properties = ZenFile.readFile(getPropertiesFile());
		// Replaces only the first "key = anything" line, for example "iconOpacity = 0.5" with
		// value 0.8 becomes "iconOpacity=0.8". quoteReplacement keeps $ and \ in the value
		// literal, but the key itself is used as a regex. An absent key leaves the text unchanged.
		// Only the file changes; settings this instance has already loaded keep their old values.
		properties = properties.replaceFirst(property + "\\s*=[^\\n]*", Matcher.quoteReplacement(property + "=" + value));
		ZenFile.write(properties, new File(getPropertiesFile()));
	}
}
