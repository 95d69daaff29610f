/*
 * Read-only design values for a named page section; every getter returns a String, as the
 * interface declares.
 */
package com.alvolor.model;

public interface SectionDesignSettings {

	public String getSectionName();

	public String getSectionTitle();

	public String getNoPageTitle();
	
	public String getBackgroundColor();

	public String getBackgroundImage();

	public String getBackgroundPosition();

	public String getBackgroundRepeat();

	public String getClasses();

	public String getClear();

	public String getFloat();

	public String getHeight();

	public String getMargin();

	public String getNoBackground();
	
	public String getNoBorder();

	public String getPadding();

	public String getWidth();
	
	public String getPosition();
	
}
