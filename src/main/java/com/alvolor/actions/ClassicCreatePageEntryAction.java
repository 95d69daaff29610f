/*
 * Creates a page from the classic editor form, optionally as a copy of another page whose body,
 * attachments and labels are carried over. doDefault prepares the form and loads templates unless
 * a copy is being made, and validate checks the title. doAdd then creates the page, applies
 * labels, copies from the source page, moves the create draft's attachments and, before version 6,
 * removes the editing draft. idOfPageToCopy selects the source page, and copying is on only when
 * that id resolves to a page.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.actions.CreatePageEntryAction;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.ZenThemeSettings;

import org.apache.commons.lang.StringUtils;

public class ClassicCreatePageEntryAction extends CreatePageEntryAction {
    protected String cancel;
    /**
     * Zero unless set; Zen.getPageOrBlogPost resolves it again on every getPageToCopy or isCopying
     * call.
     */
    protected long idOfPageToCopy;
    protected String cancelPageId;

    public String doAdd() throws Exception {
        if (shouldCancel()) {
            // A NullPointerException here, such as getDraft returning null, is logged as a warning
            // and the cancel still goes ahead.
            try {
                Zen.getDraftService().removeDraft(getDraft().getId());
            } catch (NullPointerException ex) {
                // No draft was created, so we're in the clear.
                Zen.logWarning("No draft was created: " + ex);
            }

            return "cancel";
        }

        // Only the space and title are compared; an existing page returns ERROR before any
        // templates load or anything is created.
        if (Zen.getPage(getSpaceKey(), getTitle()) != null) {
            addActionError("A page with that title already exists.");
            return ERROR;
        }

        loadTemplates();

        // Anonymous users without draft sharing go through createPage with the entered body, and
        // spaces with drafts disabled use getOrCreatePage with it. All other cases use a
        // wiki-markup placeholder page and keep the entered content in a new draft on it.
        if(Zen.isAnonymousUser() && !ZenThemeSettings.isDraftSharingEnabled(getSpace())) {
            setPage(Zen.createPage(getSpace(), getTitle(), getStorageFormat(), true, getFromPage()));
        } else if(ZenThemeSettings.isDraftsDisabled(getSpace())) {
            setPage(Zen.getOrCreatePage(getSpace(), getTitle(), getStorageFormat(), true, getFromPage()));
        } else {
            setPage(Zen.getOrCreatePageWithWikiMarkup(getSpace(), getTitle(), "h5. _Coming soon . . ._", true, getFromPage()));
            Zen.createDraft(getPage(), getStorageFormat(), null, false);
        }


        // Assign the selected labels
        if (Zen.isSet(getLabelsString())) {
            Zen.syncLabels(getPage(), getLabelsString());
        }

        if (isCopying()) {
            // Copy the attachments
            Zen.copyAttachments(getPageToCopy(), getPage());
        }

        // Labels from the source page are applied after the form's labels and after the
        // attachments are copied, and only when Zen.isSet accepts the label string.
        if (isCopying()) {
            final String labelsToCopy = Zen.getLabelString(getPageToCopy());
            if (Zen.isSet(labelsToCopy)) {
                Zen.syncLabels(getPage(), labelsToCopy);
            }
        }

        // Runs after the page exists so the create draft's attachments have a target.
        Zen.transferDraftAttachments(Zen.getCreatePageDraft(getContentType(), getSpaceKey()), getPage());

        // Before version 6 the editing draft, when there is one, is removed here; from 6 on it is
        // left alone.
        if(!Zen.isConfluenceVersionAtLeast("6") && getDraft() != null) {
            Zen.getDraftService().removeDraft(getDraft().getId());
        }
        return SUCCESS;
    }
    public String doDefault() throws Exception {
        if (!TextUtils.stringSet(getSpaceKey())) {
            setSpaceKey(Zen.getSpaceKey(getFromPageId()));
        }

        Draft draft = Zen.getCreatePageDraft(getContentType(), getSpaceKey());

        if (draft != null) {
            setDraftId(draft.getId());
        }

        // Templates are loaded only for a fresh page; a copy takes its content from the source
        // page through getWysiwygContent.
        if (!isCopying()) {
            loadTemplates();
        }
        return INPUT;
    }

    public String getCancel() {
        return cancel;
    }

    public String getCancelPageId() {
        return cancelPageId;
    }

    /**
     * The result is cached in wysiwygContent: an empty string when no page to copy is found,
     * otherwise the source body converted for the editor. Because the empty string is cached too,
     * later calls do not look the page up again.
     */
    public String getWysiwygContent() {
        if (wysiwygContent == null) {
            wysiwygContent = "";
            AbstractPage copyPage = Zen.getPageOrBlogPost(getIdOfPageToCopy());
            if (copyPage != null) {
                wysiwygContent = getEditorFormattedContent(Zen.getBodyAsString(copyPage));
            }
        }

        return wysiwygContent;
    }

    public long getIdOfPageToCopy() {
        return idOfPageToCopy;
    }

    public AbstractPage getPageToCopy() {
        return Zen.getPageOrBlogPost(getIdOfPageToCopy());
    }

    /**
     * Same order as the blog-post form: explicit cancelPageId, originating page, then the space or
     * site home page.
     */
    public AbstractPage getPageToReturnToOnCancel() {
        if (Zen.isSet(getCancelPageId())) {
            return Zen.getPageOrBlogPost(getCancelPageId());
        }

        AbstractPage page = Zen.getPageOrBlogPost(getFromPageId());
        if(page != null) {
            return page;
        }

        return getSpace() == null ? Zen.getSiteHomePage() : getSpace().getHomePage();
    }

    public boolean isCopying() {
        return getPageToCopy() != null;
    }

    public boolean isShowDraftMessage() {
        return false;
    }


    public void setCancel(String abort) {
        this.cancel = abort;
    }

    public void setCancelPageId(String cancelPageId) {
        this.cancelPageId = cancelPageId;
    }

    public void setIdOfPageToCopy(long copyPageId) {
        this.idOfPageToCopy = copyPageId;
    }

    public boolean shouldCancel() {
        return TextUtils.stringSet(getCancel());
    }

    /**
     * Cancel bypasses all checks. Title problems are recorded as action errors, and duplicate
     * titles are left to the inherited validateDuplicatePageTitle.
     */
    public void validate() {
        if (shouldCancel()) {
            return;
        }

        //Check the title
        if (StringUtils.isEmpty(getTitle())) {
            addActionError(getText("page.title.empty"));
        }

        if (!AbstractPage.isValidTitleLength(getTitle())) {
            addActionError(getText("page.title.too.long"));
        }

        validateDuplicatePageTitle();
    }

}
