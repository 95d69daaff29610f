/*
 * Section-level blog post edit. The editor shows one section's storage content, and a save writes
 * only that section through ZenSection. doEdit checks cancel, then overwrite, then whether the
 * section text changed. isUserContentModified compares against that section rather than the full
 * body. The section id comes from the request and also forms the fragment of the view URL.
 */
package com.alvolor.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.model.ZenSection;

import org.apache.commons.lang.StringUtils;

/**
 * Edits a single section of a blog post.
 */
public class EditBlogPostSectionAction extends ClassicEditBlogPostAction
{
    protected String sectionId;
    
    @Override
    public String doEdit() throws Exception
    {
        if (shouldCancel())
            return "cancel";
        else if (shouldOverwrite())
        {
            // Overwrite discards the draft and writes the section even when it is unchanged. The
            // next branch writes only when the section text differs.
            Zen.discardDraft(getPageId());
            ZenSection.forPage(getPage()).updateSection(getSectionId(),
                getStorageFormat(), getVersionComment(),
                shouldNotifyWatchers(), false);
        }
        else if (isUserContentModified())
            ZenSection.forPage(getPage()).updateSection(getSectionId(),
                getStorageFormat(), getVersionComment(),
                shouldNotifyWatchers());
        
        // Unchanged content returns SUCCESS without writing anything.
        return SUCCESS;
    }
    
    public String getViewPageSectionURL()
    {
        // Example: section id "s2" gives the view page URL followed by "#sectionId=s2".
        return Zen.getPageURL(getViewPage(), false) + "#sectionId=" + getSectionId();
    }
    
    @Override
    public String getWysiwygContent()
    {
        if (wysiwygContent == null && getPage()!= null)
        {
            // Sets useDraft when a draft exists; the draft is read without the cache.
            setUseDraft(Zen.getDraftBypassingCache(getPage()) != null);
                        
            try
            {
                wysiwygContent = getEditorFormattedContent(
                    ZenSection.forPage(getPage()).sectionContent(getSectionId()));
            }
            catch (XhtmlException ex)
            {
                // Content that cannot be read is logged and leaves wysiwygContent null, so the
                // next call tries again.
                Zen.logError("Invalid page content: " + getPage(), ex);
            }
        }
        
        return wysiwygContent;
    }

    public String getSectionId()
    {
        return sectionId;
    }
    
    @Override
    protected boolean isUserContentModified() throws XhtmlException
    {
        String newContent;
        
        try
        {
            newContent = StringUtils.stripToEmpty(getStorageFormat());
        }
        catch (XhtmlException ex)
        {
            // Content that can't be converted counts as modified.
            return true;
        }
        
        // Only the chosen section is compared, and a null section counts as empty.
        String dbContent = StringUtils.stripToEmpty(TextUtils.noNull(
            ZenSection.forPage(getPage()).sectionContent(getSectionId())));
        
        return !dbContent.equals(newContent);
    }

    public void setSectionId(String sectionId)
    {
        this.sectionId = sectionId;
    }
}
