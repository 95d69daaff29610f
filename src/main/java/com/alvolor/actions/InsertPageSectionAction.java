/*
 * Inserts a new section next to sectionId in the given tab and stores the new id back into
 * sectionId; execute passes true, and append passes false.
 */
package com.alvolor.actions;

public class InsertPageSectionAction extends AbstractPageSectionAction {
	public String append() throws Exception {
		setSectionId(getZenSection().insertSection(getSectionId(), false, getTabId()));
		return SUCCESS;
	}
	
	public String execute() throws Exception {
		setSectionId(getZenSection().insertSection(getSectionId(), true, getTabId()));
		return SUCCESS;
	}
}
