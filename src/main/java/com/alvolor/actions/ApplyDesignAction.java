/*
 * Form action that saves page or blog design choices for one page. The request sets display flags,
 * canvas and column widths and a master-page choice, and applyPageDesign or resizePageDesign
 * copies them into the page's ZenSection before calling saveZenMasterSettingsToDraft. The page
 * comes from pageId through Zen.getPageOrBlogPost. The ZenSection, ZenPage and ZenSpace are each
 * looked up on first use and then cached on the action. The blog entry points delegate unchanged
 * to the page ones, and validation checks edit rights, plus space administration unless a page
 * design is being edited.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.model.ZenPage;
import com.alvolor.model.ZenSection;
import com.alvolor.model.ZenSpace;

public class ApplyDesignAction extends ConfluenceActionSupport {
	protected boolean blogRoot;
	protected boolean breadcrumbs;
	protected boolean comments;
	/**
	 * Zero, the default when the request omits it, makes resizePageDesign leave the stored canvas
	 * width untouched.
	 */
	protected int canvasWidth;
	protected boolean designingBlog;
	protected boolean designingPage;
	protected boolean labels;
	protected boolean metadata;
	protected long pageId;
	protected boolean pageTitle;
	/**
	 * Any non-empty value makes shouldRevert return true.
	 */
	protected String revert;
	protected ZenSection zenSection;
	protected String spaceKey;
	protected ZenSpace zenSpace;
	/**
	 * As with canvasWidth, resizePageDesign applies the column widths only when they are positive.
	 */
	protected float columnWidthLeft;
	protected float columnWidthRight;
	protected ZenPage zenPage;
	protected boolean usingOtherPageAsMaster;
	protected String otherMasterPageTitle;
	
	public String applyBlogDesign() throws Exception {
		return applyPageDesign();
	}

	/**
	 * Unlike resizePageDesign, this copies every submitted value, zeros and false flags included,
	 * so an unchecked or omitted checkbox turns that element off. Each getZenSection call returns
	 * the same cached section, so all changes land on one object before the single save at the
	 * end.
	 */
	public String applyPageDesign() throws Exception {
		getZenSection().setShowBreadcrumbs(isBreadcrumbs());
		getZenSection().setShowPageTitle(isPageTitle());
		getZenSection().setShowMetadata(isMetadata());
		getZenSection().setShowLabels(isLabels());
		getZenSection().setShowComments(isComments());
		getZenSection().setCanvasWidth(getCanvasWidth());
		getZenSection().setColumnWidthLeft(getColumnWidthLeft());
		getZenSection().setColumnWidthRight(getColumnWidthRight());
		getZenSection().getZenPageSettings().setUsingOtherPageAsMaster(isUsingOtherPageAsMaster());
		getZenSection().getZenPageSettings().setOtherMasterPageTitle(getOtherMasterPageTitle());
		getZenSection().saveZenMasterSettingsToDraft();
		return "success";
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public float getColumnWidthLeft() {
		return columnWidthLeft;
	}

	public float getColumnWidthRight() {
		return columnWidthRight;
	}

	public String getOtherMasterPageTitle() {
		return otherMasterPageTitle;
	}

	/**
	 * Looked up afresh on every call, unlike the cached ZenSection, ZenPage and ZenSpace.
	 */
	public AbstractPage getPage() {
		return Zen.getPageOrBlogPost(this.getPageId());
	}

	public long getPageId() {
		return pageId;
	}

	public String getRevert() {
		return revert;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	/**
	 * A blog root design returns a path built from the space key, e.g. key DOC gives
	 * /display/blog-DOC; any other design returns the page's own URL path.
	 */
	public String getUrl() {
		return isBlogRoot() ? "/display/blog-" + getSpaceKey() : getPage().getUrlPath();
	}

	public ZenPage getZenPage() {
		if ( zenPage == null ) zenPage = ZenPage.get(getPage());
		return zenPage;
	}

	/**
	 * Cached after the first call, so a pageId set later is not picked up by this section.
	 */
	public ZenSection getZenSection() {
		if ( zenSection == null ) zenSection = ZenSection.forPage(getPage());
		return zenSection;
	}

	public ZenSpace getZenSpace() {
		if ( zenSpace == null ) zenSpace = ZenSpace.get(getSpaceKey());
		return zenSpace;
	}

	public boolean isBlogRoot() {
		return blogRoot;
	}
	
	public boolean isBreadcrumbs() {
		return breadcrumbs;
	}

	public boolean isComments() {
		return comments;
	}

	public boolean isDesigningBlog() {
		return designingBlog;
	}

	public boolean isDesigningPage() {
		return designingPage;
	}

	public boolean isLabels() {
		return labels;
	}

	public boolean isMetadata() {
		return metadata;
	}

	public boolean isPageTitle() {
		return pageTitle;
	}

	public boolean isUsingOtherPageAsMaster() {
		return usingOtherPageAsMaster;
	}

	public String resizeBlogDesign() throws Exception {
		return resizePageDesign();
	}

	/**
	 * Partial update: each width is applied only when positive, so a request carrying only
	 * canvasWidth=900 changes the canvas and keeps both column widths as they were. The section is
	 * saved even when no width was applied.
	 */
	public String resizePageDesign() throws Exception {
		if ( getCanvasWidth() > 0 ) {
			getZenSection().setCanvasWidth(getCanvasWidth());
		}
		if ( getColumnWidthLeft() > 0 ) {
			getZenSection().setColumnWidthLeft(getColumnWidthLeft());
		}
		if ( getColumnWidthRight() > 0 ) {
			getZenSection().setColumnWidthRight(getColumnWidthRight());
		}
		getZenSection().saveZenMasterSettingsToDraft();
		return "success";
	}

	public void setBlogRoot(boolean blogRoot) {
		this.blogRoot = blogRoot;
	}

	public void setBreadcrumbs(boolean breadcrumbs) {
		this.breadcrumbs = breadcrumbs;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setColumnWidthLeft(float twoColumnWidthLeft) {
		this.columnWidthLeft = twoColumnWidthLeft;
	}

	public void setColumnWidthRight(float twoColumnWidthRight) {
		this.columnWidthRight = twoColumnWidthRight;
	}

	public void setComments(boolean comments) {
		this.comments = comments;
	}	
	
	public void setDesigningBlog(boolean designingBlog) {
		this.designingBlog = designingBlog;
	}

	public void setDesigningPage(boolean designingPage) {
		this.designingPage = designingPage;
	}

	public void setLabels(boolean labels) {
		this.labels = labels;
	}

	public void setMetadata(boolean metaData) {
		this.metadata = metaData;
	}

	public void setOtherMasterPageTitle(String otherMasterPageTitle) {
		this.otherMasterPageTitle = otherMasterPageTitle;
	}
	
	public void setPageId(long pageId) {
		this.pageId = pageId;
	}

	public void setPageTitle(boolean pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setRevert(String revert) {
		this.revert = revert;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public void setUsingOtherPageAsMaster(boolean usingOtherPageAsMaster) {
		this.usingOtherPageAsMaster = usingOtherPageAsMaster;
	}

	public boolean shouldRevert() {
		return TextUtils.stringSet(getRevert());
	}

	/**
	 * A page design needs edit rights on the page alone. Any other design needs both space
	 * administration on spaceKey and edit rights on the page. Problems are recorded as action
	 * errors, not thrown.
	 */
	public void validate() {
		super.validate();
		if ( isDesigningPage() ) {
			if ( !Zen.canEdit(getPage())  )
				addActionError("You don't have permission to change the page design.");
		} else {
			if ( !Zen.canAdministerSpace(getSpaceKey()) || !Zen.canEdit(getPage()) )
				addActionError("You don't have permission change the default space design.");
		}
	}
}
