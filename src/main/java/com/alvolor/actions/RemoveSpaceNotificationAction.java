package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;

/**
 * Overrides getPage to fall back to the space home page when no page id is given.
 */
public class RemoveSpaceNotificationAction extends com.atlassian.confluence.mail.notification.actions.RemoveSpaceNotificationAction {
	protected long pageId;

	/**
	 * A pageId of 0, the default when none is set, selects the space home page.
	 */
	public AbstractPage getPage() {
		return getPageId() == 0 ? getSpace().getHomePage() : Zen.getPageOrBlogPost(getPageId());
	}

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
}
