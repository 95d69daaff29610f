/*
 * Collects one section's CSS design values from the request and hands the action itself, as a
 * SectionDesignSettings, to ZenSection.applyDesignSettings for the requested section id. Most
 * getters return the raw submitted strings, while the three checkbox fields are turned into fixed
 * marker values or null. Edit permission comes from the inherited page validation.
 */
package com.alvolor.actions;

import com.alvolor.model.SectionDesignSettings;

public class ApplySectionDesignAction extends AbstractPageSectionAction implements SectionDesignSettings {
	protected String backgroundColor;
	protected String backgroundImage;
	protected String backgroundPosition;
	protected String backgroundRepeat;
	/**
	 * These three are exposed through getFloat, getClear and getClasses and their matching
	 * setters, so request parameters must be named float, clear and classes, not after the fields.
	 */
	protected String cssFloat;
	protected String cssClasses;
	protected String cssClear;
	protected String height;
	protected String margin;
	/**
	 * Raw checkbox value; a browser sends on for a checked box that has no value attribute, and
	 * the getter maps that to a marker.
	 */
	protected String noBackground;
	protected String noBorder;
	protected String noPageTitle;
	protected String padding;
	protected String position;
	protected String sectionName;
	protected String sectionTitle;
	protected String width;

	/**
	 * The section id picks which section receives the settings. Because the action itself is
	 * passed, applyDesignSettings reads values through the getters below, so it sees the converted
	 * checkbox markers, not the raw strings.
	 */
	public String execute() throws Exception {
		getZenSection().applyDesignSettings(getSectionId(), this);
		return "success";
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public String getBackgroundPosition() {
		return backgroundPosition;
	}
	
	public String getBackgroundRepeat() {
		return backgroundRepeat;
	}
	
	public String getClasses() {
		return cssClasses;
	}
	
	public String getClear() {
		return cssClear;
	}
	
	public String getFloat() {
		return cssFloat;
	}
	
	public String getHeight() {
		return height;
	}
	
	public String getMargin() {
		return margin;
	}
	
	/**
	 * Gives no when the box was checked and null otherwise, matching on case-insensitively, e.g.
	 * on or ON give no, while absent, off or yes give null.
	 */
	public String getNoBackground() {
		return "on".equalsIgnoreCase(noBackground) ? "no" : null;
	}
	
	public String getNoBorder() {
		return "on".equalsIgnoreCase(noBorder) ? "no" : null;
	}
	
	/**
	 * The marker is inverted here: the same on input yields yes, not no.
	 */
	public String getNoPageTitle() {
		return "on".equalsIgnoreCase(noPageTitle) ? "yes" : null;
	}
	
	public String getPadding() {
		return padding;
	}
	
	public String getPosition() {
		return position;
	}
	
	public String getSectionName() {
		return sectionName;
	}
	
	public String getSectionTitle() {
		return sectionTitle;
	}

	public String getWidth() {
		return width;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setBackgroundPosition(String backgroundPosition) {
		this.backgroundPosition = backgroundPosition;
	}

	public void setBackgroundRepeat(String backgroundRepeat) {
		this.backgroundRepeat = backgroundRepeat;
	}

	public void setClasses(String cssClasses) {
		this.cssClasses = cssClasses;
	}

	public void setClear(String cssClear) {
		this.cssClear = cssClear;
	}
	
	public void setFloat(String cssFloat) {
		this.cssFloat = cssFloat;	
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setMargin(String margin) {
		this.margin = margin;
	}

	public void setNoBackground(String noBackground) {
		this.noBackground = noBackground;
	}
	
	public void setNoBorder(String noBorder) {
		this.noBorder = noBorder;
	}

	public void setNoPageTitle(String noPageTitle) {
		this.noPageTitle = noPageTitle;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}
	
	public void setPosition(String position) {
		this.position = position;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public void setWidth(String width) {
		this.width = width;
	}

}
