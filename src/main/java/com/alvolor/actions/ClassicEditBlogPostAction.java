package com.alvolor.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.EditBlogPostAction;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;

import org.apache.commons.lang.StringUtils;

/**
 * Classic-editor blog editing that saves changes as a draft instead of publishing them, unless the
 * overwrite or publish flag is set.
 */
public class ClassicEditBlogPostAction extends EditBlogPostAction {
    protected long viewPageId;
    protected long copyPageId;
    protected String publish;

    protected String cancel;
    protected String revert;

    @Override
    public String doEdit() throws Exception {
        if(shouldCancel()) {
            return "cancel";
        }

        // Revert discards the draft and leaves the same way cancel does.
        if (shouldRevert()) {
            Zen.discardDraft(getPageId());
            return "cancel";
        }

        // Overwrite drops the draft and keeps the stored title, then saves through the normal edit
        // path.
        if(shouldOverwrite()) {
            Zen.discardDraft(getPageId());
            setTitle(getPage().getTitle());
            return super.doEdit();
        }

        try {
            // A draft is written only when the content differs from the stored body. A failure is
            // logged and shown with the form, and the request neither publishes nor succeeds.
            if(isUserContentModified()) {
                Zen.createDraft(Zen.getPageOrBlogPost(getPageId()), getStorageFormat(), getVersionComment(),
                    shouldNotifyWatchers(), getOriginalVersion());
            }
        } catch (Exception ex) {
            Zen.logError("Failed to create draft for page: " + getPage(), ex);
            addActionError("Failed to save the draft: " + ex.getMessage());
            return ERROR;
        }

        if (shouldPublish()) {
            return "publish";
        }

        return SUCCESS;
    }


    public String getCancel() {
        return cancel;
    }

    public String getWysiwygContent() {
        if ((wysiwygContent == null) && (getPage() != null)) {
            // The draft lookup bypasses the cache so a draft saved moments ago is still detected.
            setUseDraft(Zen.getDraftBypassingCache(getPage()) != null);
            // A non-zero copyPageId of a page the user may view loads that page's body into the
            // editor, for example a historical version; otherwise the current body, or the user's
            // draft of it, is used.
            AbstractPage historical = Zen.getPageOrBlogPost(getCopyPageId());
            if (historical != null && !permissionManager.hasPermission(AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, historical)) {
                historical = null;
            }
            wysiwygContent = getEditorFormattedContent(historical != null ? Zen.getBodyAsString(historical) : Zen.getBodyAsString(getPage(), isUseDraft()));
        }
        return wysiwygContent;
    }

    public long getCopyPageId() {
        return copyPageId;
    }

    public String getRevert() {
        return revert;
    }

    public AbstractPage getViewPage() {
        return Zen.getPageOrBlogPost(getViewPageId());
    }

    /**
     * The page to view is the same as the page to edit (which, by default, is specified using pageId)
     */
    public long getViewPageId() {
        // Zero means unset, so viewing falls back to the edited page.
        return viewPageId == 0 ? getPageId() : viewPageId;
    }

    public boolean isShowDraftMessage() {
        return false;
    }

    protected boolean isUserContentModified() throws XhtmlException {
        String newContent;
        try {
            newContent = StringUtils.stripToEmpty(getStorageFormat());
        } catch (XhtmlException ex) {
            //for invalid xhmtml str we assume that it was modified because we can't compare it.
            return true;
        }

        // Both sides are trimmed, so edits that only add or remove outer whitespace do not count
        // as changes.
        String oldContent = StringUtils.stripToEmpty(TextUtils.noNull(Zen.getBodyAsString(getPage())));

        return !oldContent.equals(newContent);
    }


    public void setCancel(String abort) {
        this.cancel = abort;
    }

    public void setCopyPageId(long copyPageId) {
        this.copyPageId = copyPageId;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public void setRevert(String revert) {
        this.revert = revert;
    }

    public void setViewPageId(long viewPageId) {
        this.viewPageId = viewPageId;
    }

    public boolean shouldCancel() {
        return TextUtils.stringSet(getCancel());
    }

    public boolean shouldNotifyWatchers() {
        return Zen.isSet(getNotifyWatchers());
    }


    public boolean shouldOverwrite() {
        return TextUtils.stringSet(getOverwrite());
    }

    public boolean shouldPublish() {
        // Only "true", in any letter case, publishes; any other value, or null, does not.
        return Boolean.parseBoolean(publish);
    }

    public boolean shouldRevert() {
        return TextUtils.stringSet(getRevert());
    }
}
