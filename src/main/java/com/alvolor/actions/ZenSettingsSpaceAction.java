/*
 * Space administration form for the per-space theme settings held by ZenThemeSettings. execute
 * loads every stored setting into the fields and returns INPUT to show the form; doDefault does
 * the reverse, writing every field back for the current space and returning SUCCESS. On load, the
 * page number and draft sharing flags become "checked" or null, and draftsDisabled becomes
 * "unavailable" when ZenThemeSettings reports drafts as unavailable. The space name getters,
 * getSpaces, getInvalidPublisherGroups and getPageExtrasContents feed the view with lookups
 * derived from the bound fields. validate adds a permission error unless the user is a Confluence
 * administrator or can administer the space.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.confluence.util.ContentEntityObjectTitleComparator;
import com.alvolor.core.Zen;
import com.alvolor.model.PageSection;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.comparators.ReverseComparator;

public class ZenSettingsSpaceAction extends AbstractSpaceAdminAction
{
  protected String masterSpaceKey;
  protected String blogMasterSpaceKey;
  protected String menuSpaceKey;
  protected String headerSpaceKey;
  protected String footerSpaceKey;
  protected String adminNoticeSpaceKey;
  /**
   * Names the page bundle whose child pages getPageExtrasContents lists; it is never stored by
   * doDefault or loaded by execute.
   */
  protected String extra;
  protected String logoTargetSpaceKey;
  protected String logoFromBrand;

  /**
   * These fields start as empty strings rather than null, so a request that does not bind one
   * stores "" for it.
   */
  protected String draftsDisabled = "";
  protected String quickSearchSpaceOnly = "";
  protected String pageNumbersEnabled = "";
  protected String draftSharingEnabled = "";
  protected String draftSharingUsername = "";
  protected String publisherGroups = "";

  @Override
  public String doDefault() throws Exception
  {
    // All fourteen settings are written in one pass for the current space, each from its bound
    // field; a field the request left out is written with its initial value.
    ZenThemeSettings.setMasterSpace( getSpace(), getMasterSpaceKey() );
    ZenThemeSettings.setBlogMasterSpace( getSpace(), getBlogMasterSpaceKey() );
    ZenThemeSettings.setMenuSpace( getSpace(), getMenuSpaceKey() );
    ZenThemeSettings.setHeaderSpace( getSpace(), getHeaderSpaceKey() );
    ZenThemeSettings.setFooterSpace( getSpace(), getFooterSpaceKey() );
    ZenThemeSettings.setAdminNoticeSpace( getSpace(), getAdminNoticeSpaceKey() );
    ZenThemeSettings.setLogoTargetSpace( getSpace(), getLogoTargetSpaceKey() );
    ZenThemeSettings.setLogoFromBrand( getSpace(), getLogoFromBrand() );
    ZenThemeSettings.setDraftsDisabled( getSpace(), getDraftsDisabled() );
    ZenThemeSettings.setPageNumbersEnabled( getSpace(), getPageNumbersEnabled() );
    ZenThemeSettings.setDraftSharingEnabled( getSpace(), getDraftSharingEnabled() );
    ZenThemeSettings.setDraftSharingUsername( getSpace(), getDraftSharingUsername() );
    ZenThemeSettings.setPublisherGroups( getSpace(), getPublisherGroups() );
    ZenThemeSettings.setQuickSearchSpaceOnly( getSpace(), getQuickSearchSpaceOnly() );

    return SUCCESS;
  }

  @Override
  public String execute() throws Exception
  {
    setMasterSpaceKey( ZenThemeSettings.getMasterSpace( getSpace() ) );
    setBlogMasterSpaceKey( ZenThemeSettings.getBlogMasterSpace( getSpace() ) );
    setMenuSpaceKey( ZenThemeSettings.getMenuSpace( getSpace() ) );
    setHeaderSpaceKey( ZenThemeSettings.getHeaderSpace( getSpace() ) );
    setFooterSpaceKey( ZenThemeSettings.getFooterSpace( getSpace() ) );
    setAdminNoticeSpaceKey( ZenThemeSettings.getAdminNoticeSpace( getSpace() ) );
    setLogoTargetSpaceKey( ZenThemeSettings.getLogoTargetSpace( getSpace() ) );
    setLogoFromBrand( ZenThemeSettings.getLogoFromBrand( getSpace() ) );
    // The "unavailable" marker replaces the space's own value whenever drafts are unavailable,
    // whatever that space has stored.
    setDraftsDisabled( ZenThemeSettings.isDraftsUnavailable() ? "unavailable" : ZenThemeSettings.getDraftsDisabled( getSpace() ) );
    // Booleans are turned into "checked" or null so the form can use them directly as checkbox
    // state.
    setPageNumbersEnabled( ZenThemeSettings.isPageNumbersEnabled( getSpace() ) ? "checked" : null );
    setDraftSharingEnabled( ZenThemeSettings.isDraftSharingEnabled( getSpace() ) ? "checked" : null );
    setDraftSharingUsername( ZenThemeSettings.getDraftSharingUsername( getSpace() ) );
    setPublisherGroups( ZenThemeSettings.getPublisherGroups( getSpace() ) );
    setQuickSearchSpaceOnly( ZenThemeSettings.getQuickSearchSpaceOnly( getSpace() ) );

    // INPUT shows the form filled with the stored values rather than reporting a save.
    return INPUT;
  }

  public String getAdminNoticeSpaceKey()
  {
    return adminNoticeSpaceKey;
  }

  public String getAdminNoticeSpaceName()
  {
    return Zen.getSpaceName( getAdminNoticeSpaceKey() );
  }

  public String getBlogMasterSpaceKey()
  {
    return blogMasterSpaceKey;
  }

  public String getBlogMasterSpaceName()
  {
    return Zen.getSpaceName( getBlogMasterSpaceKey() );
  }

  public String getDraftsDisabled()
  {
    return draftsDisabled;
  }

  public String getDraftSharingEnabled()
  {
    return draftSharingEnabled;
  }

  public String getDraftSharingUsername()
  {
    return draftSharingUsername;
  }

  public String getExtra()
  {
    return extra;
  }

  public String getFooterSpaceKey()
  {
    return footerSpaceKey;
  }

  public String getFooterSpaceName()
  {
    return Zen.getSpaceName( getFooterSpaceKey() );
  }

  public String getHeaderSpaceKey()
  {
    return headerSpaceKey;
  }

  public String getHeaderSpaceName()
  {
    return Zen.getSpaceName( getHeaderSpaceKey() );
  }

  /**
   * Lists the publisher group names that no existing group matches, for a warning in the form.
   */
  public String getInvalidPublisherGroups()
  {
    ZenList invalid = new ZenList();

    for( String groupName : ZenString.splitCommaSeparated( getPublisherGroups() ) )
    {
      if( Zen.getGroup( groupName ) == null )
      {
        invalid.add( groupName );
      }
    }

    // For example, "editors,ghosts,temps" where only editors exists gives "ghosts, temps"; with no
    // unknown names, including an empty list, the result is null.
    return invalid.isEmpty() ? null : invalid.join( ", " );
  }

  public String getLogoFromBrand()
  {
    return logoFromBrand;
  }

  public String getLogoTargetSpaceKey()
  {
    return logoTargetSpaceKey;
  }

  public String getLogoTargetSpaceName()
  {
    // Unlike the other name getters, this looks up the Space itself and returns null when no space
    // has that key.
    Space targetSpace = Zen.getSpace( getLogoTargetSpaceKey() );

    return targetSpace == null ? null : targetSpace.getName();
  }

  public String getMasterSpaceKey()
  {
    return masterSpaceKey;
  }

  public String getMasterSpaceName()
  {
    return Zen.getSpaceName( getMasterSpaceKey() );
  }

  public String getMenuSpaceKey()
  {
    return menuSpaceKey;
  }

  public String getMenuSpaceName()
  {
    return Zen.getSpaceName( getMenuSpaceKey() );
  }

  public List<Page> getPageExtrasContents()
  {
    Page root = PageSection.getPageBundleRoot( getSpace(), getExtra() );
    // A missing bundle root yields an empty list, so the sort below and the view need no null
    // check.
    List<Page> contents = root == null ? new ArrayList<Page>() : root.getSortedChildren();

    // Re-sorts the children by title in descending order; for example titles A, C, B come out as
    // C, B, A.
    Collections.sort( contents, new ReverseComparator( ContentEntityObjectTitleComparator.INSTANCE ) );

    return contents;
  }

  public String getPageNumbersEnabled()
  {
    return pageNumbersEnabled;
  }

  public String getPublisherGroups()
  {
    return publisherGroups;
  }

  public String getQuickSearchSpaceOnly()
  {
    return quickSearchSpaceOnly;
  }

  public List<Space> getSpaces()
  {
    return Zen.getViewableSpaces();
  }

  public boolean isDraftSharingUsernameValid()
  {
    return Zen.isUsernameValid( getDraftSharingUsername() );
  }

  public void setAdminNoticeSpaceKey( String spaceKey )
  {
    this.adminNoticeSpaceKey = spaceKey;
  }

  public void setBlogMasterSpaceKey( String spaceKey )
  {
    this.blogMasterSpaceKey = spaceKey;
  }

  public void setDraftsDisabled( String draftsDisabled )
  {
    this.draftsDisabled = draftsDisabled;
  }

  public void setDraftSharingEnabled( String draftSharingEnabled )
  {
    this.draftSharingEnabled = draftSharingEnabled;
  }

  public void setDraftSharingUsername( String draftSharingUsername )
  {
    this.draftSharingUsername = draftSharingUsername;
  }

  public void setExtra( String extra )
  {
    this.extra = extra;
  }

  public void setFooterSpaceKey( String spaceKey )
  {
    this.footerSpaceKey = spaceKey;
  }

  public void setHeaderSpaceKey( String spaceKey )
  {
    this.headerSpaceKey = spaceKey;
  }

  public void setLogoFromBrand( String logoFromBrand )
  {
    this.logoFromBrand = logoFromBrand;
  }

  public void setLogoTargetSpaceKey( String logoTargetSpaceKey )
  {
    this.logoTargetSpaceKey = logoTargetSpaceKey;
  }

  public void setMasterSpaceKey( String spaceKey )
  {
    this.masterSpaceKey = spaceKey;
  }

  public void setMenuSpaceKey( String spaceKey )
  {
    this.menuSpaceKey = spaceKey;
  }

  public void setPageNumbersEnabled( String pageNumbersEnabled )
  {
    this.pageNumbersEnabled = pageNumbersEnabled;
  }

  public void setPublisherGroups( String publisherGroups )
  {
    this.publisherGroups = publisherGroups;
  }

  public void setQuickSearchSpaceOnly( String quickSearchSpaceOnly )
  {
    this.quickSearchSpaceOnly = quickSearchSpaceOnly;
  }

  @Override
  public void validate()
  {
    super.validate();

    // Either a Confluence administrator or an administrator of this space may save; the error
    // blocks anyone else.
    if( !Zen.isConfluenceAdministrator() && !Zen.canAdministerSpace( getSpace() ) )
    {
      addActionError( getText( "config.insufficient.permissions" ) );
    }
  }
}
