/*
 * Shows a page tree rooted at the action's current page; execute only returns SUCCESS, and treeId
 * is carried through for the view.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.AbstractPageAction;

public class PageTreeAction extends AbstractPageAction {
	protected long treeId;
	
	public String execute() throws Exception {
		return SUCCESS;
	}
	
	public AbstractPage getRoot() {
		return getPage();
	}

	public long getTreeId() {
		return treeId;
	}
	
	public void setTreeId(long treeId) {
		this.treeId = treeId;
	}
}
