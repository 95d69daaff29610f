/*
 * Moves sectionId into the given column and tab, placed before the section named by insertBefore,
 * and passes true as the last flag to moveSection.
 */
package com.alvolor.actions;

public class MovePageSectionAction extends AbstractPageSectionAction {
	protected String insertBefore;
	
	public String doMove() throws Exception {
		getZenSection().moveSection(getSectionId(), getColumn(), getInsertBefore(), getTabId(), true);
		return SUCCESS;
	}
	
	public String getInsertBefore() {
		return insertBefore;
	}
	
	public void setInsertBefore(String insertBefore) {
		this.insertBefore = insertBefore;
	}
}
