package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.PageTemplateManager;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for Confluence's action that creates a page: the space ("spaceKey"), the title, the
 * content, the labels ("labelsString", separated by spaces or commas) and the page the user came
 * from ("fromPageId"), which becomes the new page's parent. Only users who may add content to the
 * space are let in.
 */
public class CreatePageEntryAction extends AbstractCreateAndEditPageAction
{
	protected PageTemplateManager pageTemplateManager;
	private DraftManager draftManager;
	private LabelManager labelManager;
	private long fromPageId;
	private long draftId;
	private String labelsString;
	private List<PageTemplate> pageTemplates;

	public void setPageTemplateManager(PageTemplateManager aManager)
	{
		pageTemplateManager = aManager;
	}

	public void setDraftManager(DraftManager aManager)
	{
		draftManager = aManager;
	}

	public void setLabelManager(LabelManager aManager)
	{
		labelManager = aManager;
	}

	/** "page"; "blogpost" for a blog post. */
	public String getContentType()
	{
		return Page.CONTENT_TYPE;
	}

	public long getFromPageId()
	{
		return fromPageId;
	}

	public void setFromPageId(long anId)
	{
		fromPageId = anId;
	}

	/** The page the user came from, or null. */
	public AbstractPage getFromPage()
	{
		return fromPageId == 0 ? null : pageManager.getAbstractPage(fromPageId);
	}

	public void setDraftId(long anId)
	{
		draftId = anId;
	}

	/** The draft being written for the new page, or null. */
	public Draft getDraft()
	{
		return draftId == 0 ? null : draftManager.getDraft(draftId);
	}

	public String getLabelsString()
	{
		return labelsString;
	}

	public void setLabelsString(String aLabels)
	{
		labelsString = aLabels;
	}

	/** Loads the templates the new page may start from: the space's and the global ones. */
	public void loadTemplates()
	{
		pageTemplates = pageTemplateManager.getPageTemplates(getSpace());
	}

	/** The templates loadTemplates() found; null before. */
	public List<PageTemplate> getPageTemplates()
	{
		return pageTemplates;
	}

	/** True when the space exists and the current user may add content to it. */
	@Override
	public boolean isPermitted()
	{
		return getSpace() != null && permissionManager.hasCreatePermission(getAuthenticatedUser(), getSpace(), AbstractPage.class);
	}

	/** Adds a title error when the space already has content of that title (on that day, for a blog post). */
	public void validateDuplicatePageTitle()
	{
		if (getTitle() != null && findByTitle(getContentType(), getSpaceKey(), getTitle(), getCreationDate()) != null)
			addFieldError("title", getText("page.title.exists"));
	}

	/**
	 * Creates and saves the page with the labels, as a child of the page the user came from when
	 * that is a page of the same space. An empty or taken title is refused with an error.
	 */
	public String doAdd() throws Exception
	{
		if (StringUtils.isBlank(getTitle()))
			addFieldError("title", getText("page.title.empty"));
		validateDuplicatePageTitle();
		if (hasErrors())
			return ERROR;
		AbstractPage page = newContent();
		page.setSpace(getSpace());
		page.setTitle(getTitle());
		page.setBodyAsString(getStorageFormat());
		page.setCreationDate(getCreationDate());
		AbstractPage from = getFromPage();
		if (page instanceof Page && from instanceof Page && from.getSpace() == getSpace())
			((Page) page).setParent((Page) from);
		pageManager.saveContentEntity(page, null, null);
		if (labelsString != null)
			for (String name : labelsString.split("[\\s,]+"))
				if (name.length() > 0)
					labelManager.addLabel(page, LabelManager.parse(name));
		setPage(page);
		return SUCCESS;
	}

	/** A new, empty piece of content of this action's type. */
	protected AbstractPage newContent()
	{
		return new Page();
	}

	/** The date the new content is made on: now; a blog post's posting date. */
	protected Date getCreationDate()
	{
		return new Date();
	}
}
