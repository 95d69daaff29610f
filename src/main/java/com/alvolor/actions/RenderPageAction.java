/*
 * Renders the page this action is bound to as a string from getResult, either its excerpt or its
 * section contents. Request flags choose between the two.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.List;

/**
 * Render a page section.
 */
public class RenderPageAction extends AbstractPageAwareAction {
	protected boolean renderSections;
	protected boolean renderExcerpt;
	protected String renderSectionName;

	public String getResult() throws Exception {
		List<String> sectionNames = new ArrayList<String>();

		// A blank section name leaves the list empty, so no specific section is requested.
		if (Zen.isSet(getRenderSectionName())) {
			sectionNames.add(getRenderSectionName());
		}

		// The excerpt flag takes precedence over any section settings. The third argument is the
		// inverse of renderSections.
		return isRenderExcerpt() ?
			Zen.getExcerpt(getPage()) :
			Zen.pageSectionContents(getPage(), sectionNames, !isRenderSections());
	}

	public boolean isRenderSections() {
		return renderSections;
	}

	public void setRenderSections(boolean renderSections) {
		this.renderSections = renderSections;
	}

	public boolean isRenderExcerpt() {
		return renderExcerpt;
	}

	public void setRenderExcerpt(boolean renderExcerpt) {
		this.renderExcerpt = renderExcerpt;
	}

	public String getRenderSectionName() {
		return renderSectionName;
	}

	public void setRenderSectionName(String renderSectionName) {
		this.renderSectionName = renderSectionName;
	}
}
