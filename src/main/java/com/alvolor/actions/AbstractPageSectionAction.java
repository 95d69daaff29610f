/*
 * Base for actions that target one section of an editable page, holding column, section id and tab
 * id from the request, building a section-anchored page URL and lazily loading the page's
 * ZenSection.
 */
package com.alvolor.actions;

import com.alvolor.core.Zen;
import com.alvolor.model.ZenSection;

public abstract class AbstractPageSectionAction extends AbstractEditPageAction {
	protected String column;
	protected String sectionId;
	protected String tabId;
	protected ZenSection zenSection;
	public String getColumn() {
		return column;
	}
	public String getPageSectionURL() {
		// Section id abc yields the page URL followed by #sectionId=abc.
		return Zen.getPageURL(getPage(), false) + "#sectionId=" + getSectionId();
	}
	public String getSectionId() {
		return sectionId;
	}
	public ZenSection getZenSection() {
		if ( zenSection == null ) zenSection = ZenSection.forPage(getPage());
		return zenSection;
	}

	public String getTabId() {
		return tabId;
	}

	public void setColumn(String column) {
		this.column = column;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
}
