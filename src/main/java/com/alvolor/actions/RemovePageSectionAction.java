/*
 * Removes the section named by sectionId from the page's ZenSection.
 */
package com.alvolor.actions;

public class RemovePageSectionAction extends AbstractPageSectionAction {
	public String execute() throws Exception {
		getZenSection().removeSection(getSectionId());
		return SUCCESS;
	}
}
