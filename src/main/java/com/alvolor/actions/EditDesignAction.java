/*
 * Backs the design screen for a page or for a space's blog. execute only returns INPUT, and the
 * getters compute what the form shows from pageId and spaceKey. Page settings come from the page's
 * ZenSection and are kept in settings after the first call, while the other values are looked up
 * through ZenPage, ZenSpace and Zen on every call. designingPage decides whether custom-content
 * state is read from the page or from the space's blog.
 */
package com.alvolor.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;
import com.alvolor.model.ZenPage;
import com.alvolor.model.ZenPageSettings;
import com.alvolor.model.ZenSection;
import com.alvolor.model.ZenSpace;

public class EditDesignAction extends ConfluenceActionSupport {
	protected long pageId;
	protected String spaceKey;
	protected boolean designingPage;
	protected boolean designingBlog;
	protected boolean blogRoot;
	protected ZenPageSettings settings;
	
	public String execute() throws Exception {
		return INPUT;
	}
	
	protected AbstractPage getDesigningPage() {
		return Zen.getPageOrBlogPost(getPageId());
	}
	
	public long getPageId() {
		return pageId;
	}
	
	public ZenPageSettings getSettings() throws XhtmlException {
		// Computed once per action, so changing pageId afterwards does not refresh it.
		if (settings == null)
			settings = ZenSection.forPage(getDesigningPage()).getZenPageSettings();
		return settings;
	}
	
	public String getSpaceKey() {
		return spaceKey;
	}
	
	public boolean getUsesCustomContent() {
		// When a page is being designed, a missing ZenPage counts as no custom content; otherwise
		// the space's blog setting decides.
		return isDesigningPage() ? getZenPage() != null && getZenPage().getUsesCustomContent() :
			getZenSpace().getBlogUsesCustomContent();
	}
	
	public ZenPage getZenPage() {
		return ZenPage.get(getDesigningPage());
	}
	
	public ZenSpace getZenSpace() {
		return ZenSpace.get(getSpaceKey());
	}

	public boolean isBlogRoot() {
		return blogRoot;
	}
	
	public boolean isCustomMenu() {
		return getZenSpace().isUsingCustomMenu();
	}
	
	public boolean isDesigningBlog() {
		return designingBlog;
	}
	
	public boolean isDesigningPage() {
		return designingPage;
	}
	
	public boolean isMasterPage() {
		return ZenSection.forPage(getDesigningPage()).isMaster();
	}
	
	public boolean isSiteHomeSpace() {
		return Zen.isSiteHomeSpace(getSpaceKey());
	}
	
	public void setBlogRoot(boolean blogRoot) {
		this.blogRoot = blogRoot;
	}
	
	public void setDesigningBlog(boolean designingBlog) {
		this.designingBlog = designingBlog;
	}
	
	public void setDesigningPage(boolean designingPage) {
		this.designingPage = designingPage;
	}
	
	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
	
	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}
}
