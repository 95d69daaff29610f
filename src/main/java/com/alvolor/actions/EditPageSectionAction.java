/*
 * Edits a single section of a page, identified by sectionId, through the classic edit flow. The
 * form is prefilled with that section's content, and doEdit writes the submitted content back to
 * that section through ZenSection.
 */
package com.alvolor.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.model.ZenSection;

import org.apache.commons.lang.StringUtils;

public class EditPageSectionAction extends ClassicEditPageAction {
	protected String sectionId;
	
	public String doEdit() throws Exception {
		if (shouldCancel())
			return "cancel";
		// Overwrite discards the stored draft first and then updates the section with the extra
		// false argument; otherwise the section is written only when its content actually changed.
		if (shouldOverwrite()) {
			Zen.discardDraft(getPageId());
			ZenSection.forPage(getPage()).updateSection(getSectionId(), getStorageFormat(),
				getVersionComment(), shouldNotifyWatchers(), false);
		}
		else if (isUserContentModified())
          ZenSection.forPage(getPage()).updateSection(getSectionId(), getStorageFormat(), 
    		  getVersionComment(), shouldNotifyWatchers());
		return SUCCESS;
	}
	
	/**
	 * Return the URL to view the section.
	 */
	public String getViewPageSectionURL() {
		return Zen.getPageURL(getViewPage(), false) + "#sectionId=" + getSectionId();
	}
	
	public String getWysiwygContent() {
		// Filled once; if the section's XHTML is invalid, the error is logged and null is
		// returned.
		if (wysiwygContent == null && getPage() != null) {
			// Draft use is set from whether a draft exists before the section content is loaded.
			setUseDraft(Zen.getDraftBypassingCache(getPage()) != null);
			try {
				wysiwygContent = getEditorFormattedContent(ZenSection.forPage(getPage()).sectionContent(getSectionId()));
			}
			catch (XhtmlException ex) {
				Zen.logError("Invalid content on page " + getPage(), ex);
			}
		}
		return wysiwygContent;
	}
	
	public String getSectionId() {
		return sectionId;
	}
	
	protected boolean isUserContentModified() throws XhtmlException {
		String newContent;
		try {
		  // If the submitted content cannot be converted to storage format, it is treated as
		  // modified so that the update still runs.
		  newContent = StringUtils.stripToEmpty(getStorageFormat());
		}
		catch (XhtmlException ex) {
          return true;
		}
		
		// Both sides are stripped of surrounding whitespace and null counts as empty, so "
		// <p>a</p>\n" and "<p>a</p>" compare equal and no update happens.
		String oldContent = StringUtils.stripToEmpty(TextUtils.noNull(ZenSection.forPage(getPage()).sectionContent(getSectionId())));

		return !oldContent.equals(newContent);
	}
	
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
}
