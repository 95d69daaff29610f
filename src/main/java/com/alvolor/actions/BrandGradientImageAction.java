/*
 * Administrator-only action that renders a linear gradient PNG into a gradients folder under the
 * brand's scratch directory. It takes the height, width, gradient start and stop and two RGB
 * colours from the request. getGradient and getZenBrandName return the action itself and its brand
 * name under other names, and isScratch always reports true.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.core.Zen;
import com.alvolor.draw.LinearGradientMaker;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.util.ZenFile;

import java.io.File;
import java.io.IOException;

public class BrandGradientImageAction extends ConfluenceActionSupport {
	protected String brandName;
	protected String gradientName;
	protected int height;
	protected int width;
	protected int startGradient;
	protected int stopGradient;
	protected String startRGBColor;
	protected String endRGBColor;

	public String getBrandName() {
		return brandName;
	}

	public String getZenBrandName() {
		return getBrandName();
	}

	public BrandGradientImageAction getGradient() {
		return this;
	}
	
	public boolean isScratch() {
		return true;
	}
	
	public String create() throws IOException {
		// The file comes from the brand and gradient names, so repeated calls with the same names
		// target the same file.
		LinearGradientMaker.makeGradient(getImageLocation(), getHeight(), getWidth(), getStartGradient(), getStopGradient(), getStartRGBColor(), getEndRGBColor());
		return "success";
	}

	/**
	 * Creates the gradients folder when it is missing, so create also works on a fresh scratch
	 * directory.
	 */
	protected File getImageDirectory() throws IOException {
		File directory = new File(BrandPlugin.getScratchDirectory(getBrandName()), "gradients");
		ZenFile.ensurePathExists(directory);
		return directory;
	}
	
	protected File getImageLocation() throws IOException {
		return new File(getImageDirectory(), getGradientName());
	}
	
	public String getGradientName() {
		return gradientName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setGradientName(String gradientName) {
		// Appends .png unless it is already present, e.g. sky becomes sky.png and sky.png is kept.
		// The check is case-sensitive, so SKY.PNG becomes SKY.PNG.png.
		if ( !gradientName.endsWith(".png") ) 
			gradientName += ".png";
		this.gradientName = gradientName;
	}

	public void validate() {
		super.validate();
		// Only Confluence administrators pass; everyone else gets the insufficient-permissions
		// message.
		if ( !Zen.isConfluenceAdministrator() ) 
			addActionError(getText("config.insufficient.permissions"));
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getStartRGBColor() {
		return startRGBColor;
	}

	public void setStartRGBColor(String startRGBColor) {
		this.startRGBColor = startRGBColor;
	}

	public String getEndRGBColor() {
		return endRGBColor;
	}

	public void setEndRGBColor(String endRGBColor) {
		this.endRGBColor = endRGBColor;
	}

	public int getStartGradient() {
		return startGradient;
	}

	public void setStartGradient(int startGradient) {
		this.startGradient = startGradient;
	}

	public int getStopGradient() {
		return stopGradient;
	}

	public void setStopGradient(int stopGradient) {
		this.stopGradient = stopGradient;
	}
}
