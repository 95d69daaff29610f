/*
 * Page view with two extra ids. previewPageId names the page whose draft discardDraft deletes
 * before rendering the normal view, and viewPageId is resolved to the page returned by
 * getViewPage.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.ViewPageAction;
import com.alvolor.core.Zen;

public class PreviewContentAction extends ViewPageAction {
	protected long previewPageId;
	protected long viewPageId;
	
	public String discardDraft() throws Exception {
		Zen.discardDraft(getPreviewPageId());
		return super.execute();
	}
	
	public long getPreviewPageId() {
		return previewPageId;
	}
	
	public AbstractPage getViewPage() {
		return Zen.getPageOrBlogPost(getViewPageId());
	}
	
	public long getViewPageId() {
		return viewPageId;
	}
	
	public void setPreviewPageId(long previewPageId) {
		this.previewPageId = previewPageId;
	}
	
	public void setViewPageId(long viewPageId) {
		this.viewPageId = viewPageId;
	}
}
