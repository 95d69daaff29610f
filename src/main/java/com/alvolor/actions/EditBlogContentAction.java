/*
 * Blog post edit action with draft support and separate saves of the posting date and title.
 * Request parameters set the copy and view page ids, the posting date string and the flags.
 * publish loads the draft into the editor fields and hands it to doEdit. savePostDate and
 * saveTitle each write one field through Zen helpers. validate parses the posting date and rejects
 * a title that another post in the space already uses on that date.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.actions.EditBlogPostAction;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.GeneralUtil;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenDate;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class EditBlogContentAction extends EditBlogPostAction
{
    protected long viewPageId, copyPageId;
    protected boolean newPage;
    protected String postingDateString;
    /**
     * Filled on the first call to getDraftsByOtherUsers; later calls reuse the same list.
     */
    protected List<Draft> draftsByOtherUsers;
    protected boolean firstTimeEdit;
    
    /**
     * Returns null both for an unknown id and for a page the current user may not view.
     */
    public AbstractPage getCopyPage()
    {
        AbstractPage copyPage = Zen.getPageOrBlogPost(getCopyPageId());
        if (copyPage != null && !permissionManager.hasPermission(
            AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, copyPage))
            return null;
        return copyPage;
    }
    
    public long getCopyPageId()
    {
        return copyPageId;
    }

    public List<Draft> getDraftsByOtherUsers()
    {
        if (draftsByOtherUsers == null)
            draftsByOtherUsers = Zen.getDraftsByOtherUsers(getPage());
        
        return draftsByOtherUsers;
    }
    
    public String getLabelsString()
    {
        return Zen.getLabelString(getPage());
    }
    
    public String getOtherDraftUser()
    {
        // No name is reported for a new post or when Zen.hasDraft is true for this post.
        if (isNewPage() || Zen.hasDraft(getPage()))
            return null;
        
        if (getDraftsByOtherUsers().isEmpty())
            return null;
        
        // A draft whose creator's account is gone is named by its stored user name.
        String creatorName = getDraftsByOtherUsers().get(0).getCreatorName();
        // Only the first of the other users' drafts is named. Example: creator "editor1" with an
        // account gives that account's full name; without one, "editor1" itself.
        return Zen.getUser(creatorName) == null ? creatorName : Zen.getUser(creatorName).getFullName();
    }
    
    protected Date getPostDate() throws ParseException
    {
        // A string ZenDate.parseDate cannot read surfaces as ParseException, which validate turns
        // into an action error.
        return ZenDate.parseDate(getPostingDateString());
    }
    
	public String getPostingDateString()
	{
		return postingDateString;
	}

    public AbstractPage getViewPage()
    {
        return Zen.getPageOrBlogPost(getViewPageId());
    }

    public long getViewPageId()
    {
        // Example: with no viewPageId parameter the field stays 0, and the edited post's id is
        // returned.
        return viewPageId == 0 ? getPageId() : viewPageId;
    }

    public boolean isFirstTimeEdit()
    {
        return firstTimeEdit;
    }
    
    public boolean isNewPage()
    {
        return newPage;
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
        
        // Both the original and the conflicting version take the draft's base version.
        setOriginalVersion(draft.getPageVersion());
        
        setConflictingVersion(draft.getPageVersion());
        setTitle(getPage().getTitle());
        
        setWysiwygContent(getEditorFormattedContent(Zen.getBodyAsString(draft)));
        
        // This class's inherited doEdit saves the draft body that was just set as the editor
        // content.
        return doEdit();
    }

    public String savePostDate() throws Exception
    {
        // A ParseException from getPostDate leaves this method and nothing is saved.
        Zen.saveCreationDatePreservingDraft(getPage(), getPostDate());
        return SUCCESS;
    }

	public String saveTitle() throws Exception
    {
        // The title arrives URL-encoded and is decoded before both the lookup and the save.
        String title = GeneralUtil.urlDecode(getTitle());
        
        // Any post with this title on the current posting date blocks the save.
        if (Zen.getBlogPost(getSpaceKey(), title, getPostingDate()) != null)
        {
            addActionError("A blogpost with that title already exists for this date.");
            return ERROR;
        }
        
		Zen.saveTitlePreservingDraft(getPage(), title);
		return SUCCESS;
	}
	
    public void setCopyPageId(long copyId)
    {
        this.copyPageId = copyId;
    }
    
    public void setFirstTimeEdit(boolean firstTimeEdit)
    {
        this.firstTimeEdit = firstTimeEdit;
    }
    
    public void setNewPage(boolean newPage)
    {
        this.newPage = newPage;
    }
    
    public void setPostingDateString(String dateString)
    {
        this.postingDateString = dateString;
    }

    public void setViewPageId(long viewPageId)
    {
        this.viewPageId = viewPageId;
    }

    /**
     * An unparseable date is reported. The title-exists check takes the post's own date when no
     * date is given and its own title when no title is given; the post itself is no clash.
     */
    public void validate()
    {
        Date newDate = null;
        
        try
        {
            newDate = getPostDate();
        }
        catch (ParseException ex)
        {
            // The parse failure is reported, and the title check below still runs with the post's
            // own date.
            addActionError("Invalid date specified.", new Object[] { ex });
        }

        BlogPost post = Zen.getBlogPost(getSpaceKey(), Zen.isSet(getTitle()) ? getTitle() : getPage().getTitle(),
            newDate != null ? newDate : getPostingDate());
        // Example: another post in the space with the same title and date has a different id, so
        // news.title.exists.on.move.date is added.
        if (post != null && post.getId() != getPage().getId())
            addActionError(getText("news.title.exists.on.move.date"));
    }
}
