/*
 * Takes a brand name, a start and an end color and an opacity from the request and passes them to
 * WatermarkMaker, which draws the brand's watermarks; the action also lists the watermark names
 * for display. validate records an action error unless the caller is a Confluence administrator,
 * and another unless Zen developer mode is on.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.core.Zen;
import com.alvolor.draw.WatermarkMaker;

import java.io.IOException;
import java.util.List;

public class BrandWatermarkAction extends ConfluenceActionSupport {
    protected String brandName;

	protected String startRGBColor;
	protected String endRGBColor;
	protected int watermarkOpacity;


    /**
     * Reads brandName directly but the colors and opacity through their getters. An IOException
     * from drawing propagates. The trailing true is a flag whose meaning WatermarkMaker defines.
     */
    public String create() throws IOException {
        WatermarkMaker.createWatermarks(brandName,  getStartRGBColor(), getEndRGBColor(), getWatermarkOpacity(), true);

        return SUCCESS;
    }

    /** The names of the brand's watermarks, each previewed as a png in the brand's scratch folder. */
    public List<String> getWatermarkNames() {
        return WatermarkMaker.getWatermarkNames(brandName);
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void validate() {
        super.validate();

        if(!Zen.isConfluenceAdministrator()) {
            addActionError(getText("config.insufficient.permissions"));
        }

        if(!Zen.isDeveloperMode()) {
            addActionError(getText("No applicable unless in Zen Developer mode."));
        }
    }

	public String getStartRGBColor() {
		return startRGBColor;
	}

	/**
	 * The parameter uses gradient wording, but the value is stored as startRGBColor;
	 * setEndRGBColor likewise stores into endRGBColor.
	 */
	public void setStartRGBColor(String watermarkGradientStart) {
		this.startRGBColor = watermarkGradientStart;
	}

	public String getEndRGBColor() {
		return endRGBColor;
	}

	public void setEndRGBColor(String watermarkGradientStop) {
		this.endRGBColor = watermarkGradientStop;
	}

	public int getWatermarkOpacity() {
		return watermarkOpacity;
	}

	public void setWatermarkOpacity(int watermarkOpacity) {
		this.watermarkOpacity = watermarkOpacity;
	}

}
