/*
 * Edit action for a page that keeps edits in a draft and publishes that draft on request. doEdit
 * handles one request in a fixed order of precedence: cancel, then revert, then overwrite, then a
 * check for changed content. getWysiwygContent fills the editor once per action, from a viewable
 * copy source, the draft or the stored body. publish loads the draft body and the page's current
 * view and edit restrictions into the action fields. It then hands over to the inherited save.
 */
package com.alvolor.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.actions.EditPageAction;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;

import org.apache.commons.lang.StringUtils;

public class ClassicEditPageAction extends EditPageAction
{
    /**
     * Zero is the unset default; for viewPageId it makes getViewPageId fall back to the edited
     * page's id.
     */
    protected long viewPageId, copyPageId;
    /**
     * Request flags; any set value turns on the matching branch in doEdit.
     */
    protected String cancel, revert;
    
    @Override
    public String doEdit() throws Exception
    {
        // Cancel beats every other flag. Revert only discards the draft and still returns SUCCESS,
        // so no page is saved.
        if (shouldCancel())
            return "cancel";
        else if (shouldRevert())
            Zen.discardDraft(getPageId());
        else if (shouldOverwrite())
        {
            Zen.discardDraft(getPageId());
            // The title is taken from the stored page, so an overwrite changes the body only
            // before super.doEdit runs.
            setTitle(getPage().getTitle());
            return super.doEdit();
        }
        else if (isUserContentModified())
            Zen.createDraft(
                Zen.getPageOrBlogPost(getPageId()), getStorageFormat(),
                getVersionComment(), shouldNotifyWatchers(),
                getOriginalVersion());
        
        // Unchanged content creates no draft, and every branch except cancel and overwrite ends
        // here.
        return SUCCESS;
    }

    public String getCancel()
    {
        return cancel;
    }

    @Override
    public String getWysiwygContent()
    {
        // Computed once. A value already set is returned as is, including the draft body that
        // publish sets. A missing page gives null.
        if (wysiwygContent == null && getPage()!= null)
        {
            // useDraft is set before reading, so the body below comes from the draft when one
            // exists.
            setUseDraft(Zen.getDraftBypassingCache(getPage()) != null);
            // copy from a page
            AbstractPage historicalPage = Zen.getPageOrBlogPost(getCopyPageId());
            // A copy source the current user may not view is ignored, and the page's own body (or
            // the user's draft of it) is used instead.
            if (historicalPage != null && !canViewPage(historicalPage))
                historicalPage = null;
            
            // Example: a copy source the user may view supplies its own body. Otherwise the page
            // body is used, or the draft body when useDraft is true.
            String storage = historicalPage != null ? Zen.getBodyAsString(historicalPage) : Zen.getBodyAsString(getPage(), isUseDraft());
            wysiwygContent = getEditorFormattedContent(storage);
        }
        return wysiwygContent;
    }
    
    
    public long getCopyPageId()
    {
        return copyPageId;
    }

    private boolean canViewPage(AbstractPage page)
    {
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, page);
    }

    public String getRevert()
    {
        return revert;
    }

    public AbstractPage getViewPage()
    {
        return Zen.getPageOrBlogPost(getViewPageId());
    }

    public long getViewPageId()
    {
        // Example: with no viewPageId parameter the field stays 0, and the edited page's id is
        // returned.
        return viewPageId == 0 ? getPageId() : viewPageId;
    }
    
    public boolean isShowDraftMessage()
    {
        return false;
    }

    /**
     * Compares the submitted storage body with the stored page body after stripping whitespace
     * from both ends; a null stored body counts as empty.
     */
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
        String dbContent = StringUtils.stripToEmpty(TextUtils.noNull(Zen.getBodyAsString(getPage())));
        // Example: stored "<p>x</p>" and submitted " <p>x</p>\n" are equal after stripping, so the
        // content counts as unchanged.
        return !dbContent.equals(newContent);
    }

    public String publish() throws Exception
    {
        // The draft is read without the cache, so one saved just before this request is found.
        Draft draft = Zen.getDraftBypassingCache(getPageId());
        
        if (draft == null)
        {
            addActionError("Nothing to publish: no draft was found.");
            return ERROR;
        }

        if (!Zen.canPublish(getPage()))
        {
            addActionError("You're not authorized to publish.");
            return ERROR;
        }
        
        // The page's current view and edit restrictions are copied into the action, so the save
        // below carries them.
        setViewPermissionsGroups(Zen.getViewPermissionsGroupString(getPage()));
        setViewPermissionsUsers(Zen.getViewPermissionsUserString(getPage()));
        setEditPermissionsGroups(Zen.getEditPermissionsGroupString(getPage()));
        setEditPermissionsUsers(Zen.getEditPermissionsUserString(getPage()));
        
        // The draft's base version becomes the original version the save starts from.
        setOriginalVersion(draft.getPageVersion());
        setTitle(getPage().getTitle());
        
        setWysiwygContent(getEditorFormattedContent(Zen.getBodyAsString(draft)));
        
        // super.doEdit, not the override above, so no cancel, revert or draft branch runs and the
        // draft body is saved.
        return super.doEdit(); 
    }

    public void setCancel(String abort)
    {
        this.cancel = abort;
    }

    public void setCopyPageId(long copySourceId)
    {
        this.copyPageId = copySourceId;
    }

    public void setRevert(String revert)
    {
        this.revert = revert;
    }

    public void setViewPageId(long viewPageId)
    {
        this.viewPageId = viewPageId;
    }

    public boolean shouldCancel()
    {
        return TextUtils.stringSet(getCancel());
    }

    public boolean shouldNotifyWatchers()
    {
        return Zen.isSet(getNotifyWatchers());
    }

    public boolean shouldOverwrite()
    {
        return TextUtils.stringSet(getOverwrite());
    }

    public boolean shouldRevert()
    {
        return TextUtils.stringSet(getRevert());
    }
}
