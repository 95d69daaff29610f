/*
 * Creates a blog post from the classic editor form, or cancels and discards the create draft.
 * doDefault prepares the form with the space key and any existing create draft, and validate
 * checks the posting date, the title and uniqueness. doAdd either stores the entered body directly
 * or creates a placeholder post plus a draft holding the real content. It then moves the create
 * draft's attachments onto the new post and discards that draft.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.actions.CreateBlogPostAction;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.ZenThemeSettings;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ClassicCreateBlogPostAction extends CreateBlogPostAction {

    protected String cancel;
    /**
     * Milliseconds in a day: 1000*60*60*24 = 86,400,000, well within int range.
     */
    protected static final int ONE_DAY = 1000*60*60*24;
    protected String cancelPageId;


    public String doAdd() throws Exception {
        // Cancelling discards the create draft and returns before the duplicate check or any
        // creation.
        if (shouldCancel()) {
            Zen.discardCreatePageDraft(getContentType(), getSpaceKey());
            return "cancel";
        }

        // Tests the same condition as validate's blogPostExists check through a different lookup,
        // and here reports it as an action error with ERROR.
        if (Zen.getBlogPost(getSpaceKey(), getTitle(), getPostingDate()) != null) {
            addActionError("A blogpost with that title already exists for this date.");
            return ERROR;
        }

        // Anonymous users without draft sharing, and spaces with drafts disabled, get the entered
        // content stored as the post body. In all other cases the post gets a wiki-markup
        // placeholder and the entered content goes into a new draft on that post.
        if (Zen.isAnonymousUser() && !ZenThemeSettings.isDraftSharingEnabled(getSpace())) {
            setPage(Zen.createBlogPost(getSpaceKey(), getTitle(), getStorageFormat(), getPostingDate()));
        } else if (ZenThemeSettings.isDraftsDisabled(getSpace())) {
            setPage(Zen.createBlogPost(getSpaceKey(), getTitle(), getStorageFormat(), getPostingDate()));
        } else {
            setPage(Zen.createBlogPostWithWikiMarkup(getSpace(), getTitle(), "h5. _Coming soon . . ._", getPostingDate()));
            Zen.createDraft(getPage(), getStorageFormat(), null, false);
        }
        // Runs after setPage in every branch so the attachments land on the new post, and before
        // the discard so the draft can still be read.
        Zen.transferDraftAttachments(Zen.getCreatePageDraft(getContentType(), getSpaceKey()), getPage());

        Zen.discardCreatePageDraft(getContentType(), getSpaceKey());
        return SUCCESS;
    }

    /**
     * Cancel skips every check so doAdd can discard the draft. The title checks all run, so one
     * bad title can collect several field errors.
     */
    public void validate() {
        if (shouldCancel()) {
            return;
        }

        // Dates up to one day ahead pass: now plus 23 hours is accepted, now plus 25 hours is not.
        if (getPostingDate().after(new Date(System.currentTimeMillis() + ONE_DAY))) {
            addActionError(getText("news.date.in.future"));
        }

        //Check the title
        if (StringUtils.isEmpty(getTitle())) {
            addFieldError("title", getText("page.title.empty"));
        }

        if (!AbstractPage.isValidPageTitle(getTitle())) {
            addFieldError("title", getText("page.title.invalid"));
        }

        if (!AbstractPage.isValidTitleLength(getTitle())) {
            addFieldError("title", getText("page.title.too.long"));
        }

        if (Zen.blogPostExists(getSpaceKey(), getTitle(), getPostingDate())) {
            addFieldError("title", getText("news.title.exists"));
        }
    }


    public String doDefault() throws Exception {
        // When the request carries no space key, it is taken from the page the user came from.
        if (!TextUtils.stringSet(getSpaceKey())) {
            setSpaceKey(Zen.getSpaceKey(getFromPageId()));
        }

        // The create draft may be absent, so its id is set only when one exists.
        Draft draft = Zen.getCreatePageDraft(getContentType(), getSpaceKey());

        if (draft != null) {
            setDraftId(draft.getId());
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
     * Uses an explicit cancelPageId first, then the originating page, then the space home page, or
     * the site home page when there is no space.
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

    public boolean isShowDraftMessage() {
        return false;
    }

    public void setCancel(String abort) {
        this.cancel = abort;
    }

    public void setCancelPageId(String cancelPageId) {
        this.cancelPageId = cancelPageId;
    }

    /**
     * Any non-empty cancel parameter counts as a cancel.
     */
    public boolean shouldCancel() {
        return TextUtils.stringSet(getCancel());
    }


}
