/*
 * Takes a brand name, two gradient color pairs and two opacities from request-bound properties and
 * passes them to IconMaker.createIcons, which draws the brand's icons: one set for the normal
 * state and one for hover. The framework fills the fields through the setters before create runs.
 * validate records an action error unless the caller is a Confluence administrator, and another
 * unless Zen developer mode is on.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.core.Zen;
import com.alvolor.draw.IconMaker;

import java.io.IOException;

public class BrandIconAction extends ConfluenceActionSupport {
    protected String brandName;

	protected String iconGradientStart;
	protected String iconGradientStop;
	protected int iconOpacity;

	protected String hoverGradientStart;
	protected String hoverGradientStop;
	protected int hoverOpacity;

    /**
     * Passes the values in this order: normal start, stop and opacity, then hover start, stop and
     * opacity. The trailing true is a flag whose meaning IconMaker defines. An IOException from
     * drawing propagates out rather than becoming an action error.
     */
    public String create() throws IOException {
        IconMaker.createIcons(brandName, getIconGradientStart(), getIconGradientStop(), getIconOpacity(),  getHoverGradientStart(), getHoverGradientStop(), getHoverOpacity(), true);

        return SUCCESS;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * The two checks are independent, so a non-administrator outside developer mode collects two
     * errors.
     */
    public void validate() {
        super.validate();

        if(!Zen.isConfluenceAdministrator()) {
            addActionError(getText("config.insufficient.permissions"));
        }

        if(!Zen.isDeveloperMode()) {
            addActionError(getText("No applicable unless in Zen Developer mode."));
        }
    }

	public String getIconGradientStart() {
		return iconGradientStart;
	}

	public void setIconGradientStart(String iconGradientStart) {
		this.iconGradientStart = iconGradientStart;
	}

	public String getIconGradientStop() {
		return iconGradientStop;
	}

	public void setIconGradientStop(String iconGradientStop) {
		this.iconGradientStop = iconGradientStop;
	}

	public int getIconOpacity() {
		return iconOpacity;
	}

	public void setIconOpacity(int iconOpacity) {
		this.iconOpacity = iconOpacity;
	}

	public String getHoverGradientStart() {
		return hoverGradientStart;
	}

	public void setHoverGradientStart(String hoverGradientStart) {
		this.hoverGradientStart = hoverGradientStart;
	}

	public String getHoverGradientStop() {
		return hoverGradientStop;
	}

	public void setHoverGradientStop(String hoverGradientStop) {
		this.hoverGradientStop = hoverGradientStop;
	}

	public int getHoverOpacity() {
		return hoverOpacity;
	}

	public void setHoverOpacity(int hoverOpacity) {
		this.hoverOpacity = hoverOpacity;
	}

}
