package com.alvolor.actions;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;
import com.atlassian.confluence.renderer.PageContext;
import com.alvolor.core.Zen;
import com.alvolor.model.ZenSection;

/**
 * Shows the storage format or the editor format of a page section.
 */
public class ViewSectionSourceAction extends AbstractPageAwareAction {

    /**
     * Section to extract from the page; used by both view methods.
     */
    protected String sectionId;
    protected String resultHtml;

    public String viewStorageFormat() throws Exception {
        setResultHtml(ZenSection.forPage(getPage()).sectionContent(getSectionId()));
        return "success";
    }

    /**
     * Same lookup as viewStorageFormat, then the storage format is rendered to editor format in
     * the page's context.
     */
    public String viewSource() throws Exception {
        ConversionContext context = new DefaultConversionContext(new PageContext(getPage()));
        String storageFormat = ZenSection.forPage(getPage()).sectionContent(getSectionId());
        setResultHtml(Zen.getEditRenderer().render(storageFormat, context));
        return "success";
    }

    /**
     * Section content in storage format or, after viewSource, converted to editor format.
     */
    public String getResultHtml() {
        return resultHtml;
    }

    /**
     * Section id to lookup in page to populate the results html.
     */
    public String getSectionId() {
        return sectionId;
    }

    /** Same as getResultHtml. */
    public String getSourceHtml() {
        return getResultHtml();
    }

    // --------------------------------------------------------------- Defaults

    public void setResultHtml(String resultHtml) {
        this.resultHtml = resultHtml;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }
}
