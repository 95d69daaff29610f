/*
 * Base for settings menu items tied to a page. The page is resolved from pageId, and getUrl
 * returns an explicitly set url if there is one, otherwise the page's URL path, or null when no
 * page is found.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;

public abstract class PageSettingsMenuItemAction extends SettingsMenuItemAction {
	protected long pageId;
	
	public AbstractPage getPage() {
		return Zen.getPageOrBlogPost(getPageId());
	}
	
	public long getPageId() {
		return pageId;
	}
	
	public String getUrl() {
		if (super.getUrl() != null)
			return super.getUrl();
		return getPage() == null ? null : getPage().getUrlPath(); 
	}
	
	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
}
