/*
 * Wraps content in a span whose CSS class picks a theme color from the first unnamed parameter.
 */
package com.alvolor.macros;

import java.util.HashMap;
import java.util.Map;

public class ZenColorMacro extends SimpleDivMacro {
	protected Map colors;

	protected boolean isSpan() {
		return true;
	}

	/** Returns a CSS class name */
	protected String getCssClass() {
		String choice = stringValue("0", "1");
		// Keys are matched exactly, so "Primary" or "7" fall back to choice "1", primary-color,
		// while "5" and "medium" both give medium-accent.
		if (!getColors().containsKey(choice)) {
			choice = "1";
		}
		return getColors().get(choice);
	}

	public Map<String, String> getColors() {
		// Built on first use and kept for the life of the instance.
		if (colors == null) {
			colors = new HashMap<String, String>();
			colors.put("1", "primary-color");
			colors.put("2", "secondary-color");
			colors.put("3", "tertiary-color");
			colors.put("4", "dark-accent");
			colors.put("5", "medium-accent");
			colors.put("6", "light-accent");
			colors.put("primary", "primary-color");
			colors.put("secondary", "secondary-color");
			colors.put("tertiary", "tertiary-color");
			colors.put("dark", "dark-accent");
			colors.put("medium", "medium-accent");
			colors.put("light", "light-accent");
		}
		return colors;
	}
}
