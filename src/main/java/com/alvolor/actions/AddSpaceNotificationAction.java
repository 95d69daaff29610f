package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;

public class AddSpaceNotificationAction extends com.atlassian.confluence.mail.notification.actions.AddSpaceNotificationAction {
	protected long pageId;

	public AbstractPage getPage() { // falls back to the space home page when no page id is given
		// Zero is the default of an unbound long field, so it means no page id was supplied.
		return (getPageId() == 0) ? this.getSpace().getHomePage() : Zen.getPageOrBlogPost(this.getPageId());
	}

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
}
