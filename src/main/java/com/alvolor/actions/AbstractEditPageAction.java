/*
 * Page-aware base action whose validation adds an error unless Zen.canEdit allows editing of the
 * current page.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;
import com.alvolor.core.Zen;

public abstract class AbstractEditPageAction extends AbstractPageAwareAction {
	public void validate() {
		super.validate();
		if ( ! Zen.canEdit(getPage()) ) {
			addActionError("Not authorized to edit page.");
		}
	}
}
