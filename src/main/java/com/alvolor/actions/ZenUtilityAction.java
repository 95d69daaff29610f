/*
 * Space action that moves one page or blog post, chosen by pageId, to the trash; validate limits
 * it to Confluence administrators or administrators of both the action's space and the page's own
 * space.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alvolor.core.Zen;

public class ZenUtilityAction extends AbstractSpaceAction
{
  protected Exception exception;
  /**
   * Stays 0 until bound from the request; getPage looks the page up again on every call, without
   * caching.
   */
  protected long pageId;

  /**
   * Moves the page with the current page id to the trash.
   *
   * @return SUCCESS, or ERROR if the page is missing or trashing it failed.
   */
  public String blastPage()
  {
    if( getPage() == null )
    {
      addActionError( "Failed to find page " + getPageId() );

      return ERROR;
    }
    else
    {
      try
      {
        Zen.trashPage( getPage() );

        return SUCCESS;
      }
      catch( Exception ex )
      {
        Zen.logError( "Blast page failed!", ex );

        addActionError( "Blast page failed!" );

        // Kept so the error view can show what went wrong.
        setException( ex );

        return ERROR;
      }
    }
  }

  public Exception getException()
  {
    return exception;
  }

  public AbstractPage getPage()
  {
    return Zen.getPageOrBlogPost( getPageId() );
  }

  public long getPageId()
  {
    return pageId;
  }

  public void setException( Exception exception )
  {
    this.exception = exception;
  }

  public void setPageId( long pageId )
  {
    this.pageId = pageId;
  }

  @Override
  public void validate()
  {
    super.validate();

    AbstractPage page = getPage();

    // When the page is missing, only the action's space is checked, and blastPage then reports the
    // missing page.
    if( !Zen.isConfluenceAdministrator()
        && ( !Zen.canAdministerSpace( getSpace() ) || ( page != null && !Zen.canAdministerSpace( page.getSpace() ) ) ) )
    {
      addActionError( getText( "config.insufficient.permissions" ) );
    }
  }
}
