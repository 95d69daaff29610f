/*
 * Discards any draft of the page before delegating to the standard page removal.
 */
package com.alvolor.actions;

import com.alvolor.core.Zen;

public class RemovePageAction extends com.atlassian.confluence.pages.actions.RemovePageAction {
	
	public String doRemove() throws Exception {
		Zen.discardDraft(getPage());
		return super.doRemove();
	}
}
