/*
 * Picks a child of the bound page, either at random or as the next one in order after the current
 * page, after filtering the children by labels. The chosen page's rendered section contents are
 * stored in body. The new page id is written back to currentPageId, so the next request can
 * advance from it. Most other fields are plain request parameters passed through to the view.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.ThemeProperties;
import com.alvolor.util.ZenString;

import java.util.List;

public class RenderRandomContentAction extends AbstractPageAction {
	protected String currentPageId;
	protected String labels;
	protected String body;
	protected String animation;
	protected String nonRandom;
	protected String displayThumbnails;
	protected String thumbnailWidth;
	protected String thumbnailHeight;
	protected String renderWithoutSections;
	protected String sectionNames;
	protected String rotatingExcerpt;

	protected List<AbstractPage> pages;

	public String execute() {
		Page currentPage = (Page) Zen.getPageOrBlogPost(getCurrentPageId());
		Page newPage = null;

		// With nonRandom set, the children are filtered by labels and stepped through in order,
		// and the filtered list is also kept in pages.
		if (ThemeProperties.booleanValue(getNonRandom())) {
			List children = Zen.filterByLabels(
					(List<AbstractPage>) (List) Zen.getChildren((Page) getPage()),
					ZenString.splitCommaOrSpaceSeparated(labels)
					);

			setPages(children);

			// indexOf gives -1 when the current page is not among the children, so the increment
			// below starts at index 0.
			int prev = children.indexOf(currentPage);

			if (!children.isEmpty()) {
				prev++;
				// This wraps past the end: with three children and the current page at index 2,
				// prev becomes 3, which is not below 3, so it resets to 0.
				prev = prev < children.size() ? prev : 0;
				newPage = (Page) children.get(prev);
			}
		}
		else {
			// Random mode passes the current page along, and pages is not set on this path.
			newPage = Zen.randomChild(
					(Page) getPage(),
					ZenString.splitCommaOrSpaceSeparated(getLabelsParam()),
					currentPage);
		}

		// An empty filtered list, or no child returned by randomChild, gives the error result.
		if (newPage == null) {
			return "error";
		}

		setCurrentPageId(newPage.getIdAsString());

		try {
			setBody(
				Zen.pageSectionContents(
						newPage,
						sectionNameList(),
						ThemeProperties.booleanValue(getRenderWithoutSections())));
	    }
		catch (Exception ex) {
	    	// A rendering failure is only recorded as an action error. The method still returns
	    	// success, and this call leaves body unset.
	    	addActionError("Failed to render page section contents: " + newPage, ex);
	    }

		return "success";
	}

	protected List<String> sectionNameList() {
		return ZenString.splitCommaOrSpaceSeparated(getSectionNames());
	}

	public String getCurrentPageId() {
		return currentPageId;
	}

	public void setCurrentPageId(String currentPageId) {
		this.currentPageId = currentPageId;
	}

	public String getLabelsParam() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getRenderWithoutSections() {
		return renderWithoutSections;
	}

	public void setRenderWithoutSections(String renderWithoutSections) {
		this.renderWithoutSections = renderWithoutSections;
	}

	public String getSectionNames() {
		return sectionNames;
	}

	public void setSectionNames(String sectionNames) {
		this.sectionNames = sectionNames;
	}

	public String getAnimation() {
		return animation;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	public String getNonRandom() {
		return nonRandom;
	}

	public void setNonRandom(String nonRandom) {
		this.nonRandom = nonRandom;
	}

	public List<AbstractPage> getPages() {
		return pages;
	}

	public void setPages(List<AbstractPage> pages) {
		this.pages = pages;
	}

	public String getDisplayThumbnails() {
		return displayThumbnails;
	}

	public void setDisplayThumbnails(String displayThumbnails) {
		this.displayThumbnails = displayThumbnails;
	}

	public String getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(String thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public String getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(String thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public String getRotatingExcerpt() {
		return rotatingExcerpt;
	}

	public void setRotatingExcerpt(String rotatingExcerpt) {
		this.rotatingExcerpt = rotatingExcerpt;
	}
}
