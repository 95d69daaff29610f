package com.alvolor.actions;

/**
 * Toggle tab information between closed and open.
 */
public class TabPageSectionAction extends AbstractPageSectionAction {
	/**
	 * Each call flips the tab state, so two identical requests cancel out.
	 */
	public String execute() throws Exception {
		getZenSection().toggleTab(getSectionId());
		return SUCCESS;
	}
}
