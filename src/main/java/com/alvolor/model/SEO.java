/*
 * Holds two property keys, presumably for a page window title and meta description.
 */
package com.alvolor.model;

public class SEO {
	
	/* Constants */
	public static final String SEO_WINDOW_TITLE = "com.alvolor.seo.window.title";
	public static final String SEO_META_DESCRIPTION = "com.alvolor.seo.meta.description";
	
}
