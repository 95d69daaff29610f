/*
 * Renders a framed content block from a Velocity template. The base execution first fills the
 * context with the body and the encoded parameters, then this macro adds the header, border and
 * background flags and a resolved background color.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.opensymphony.util.TextUtils;

import java.util.Map;

public class ZenBinMacro extends ZenBaseMacro {
	public static final String TEMPLATE_NAME = "zen/templates/zen-bin.vm";
	public static final String HEADER_PARAM_KEY = "header";
	public static final String BORDERS_PARAM_KEY = "border";
	public static final String BACKGROUND_PARAM_KEY = "background";
	public static final String BACKGROUND_COLOR_PARAM_KEY = "background-color";
	public static final String BACKGROUND_IMAGE_PARAM_KEY = "background-image";
	public static final String BACKGROUND_POSITION_KEY = "background-position";
	public static final String BACKGROUND_REPEAT_KEY = "background-repeat";
	public static final String FLOAT_PARAM_KEY = "float";

	public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);
		// The unnamed first parameter, key "0", wins over the named header parameter; when both
		// are empty no header entry is added.
		String header = stringValue("0", stringValue(HEADER_PARAM_KEY));
		if (TextUtils.stringSet(header)) {
			velocityContextAdd("header", header);
		}
		// Borders and background stay on unless the value is "false" or "no" in any case, so the
		// template gets either the on flag or the matching "no-..." entry.
		if (booleanValue(BORDERS_PARAM_KEY, true)) {
			velocityContextAdd("border", "true");
		}
		else {
			velocityContextAdd("no-border", "no-border");
		}
		if (booleanValue(BACKGROUND_PARAM_KEY, true)) {
			velocityContextAdd("background", "true");
		}
		else {
			velocityContextAdd("no-background", "no-background");
		}
		// A palette name such as "dark" replaces the raw background-color value already in the
		// context with the theme's color.
		setDefaultColorParameter(BACKGROUND_COLOR_PARAM_KEY, null);
		return renderTemplate(TEMPLATE_NAME);
	}
}
