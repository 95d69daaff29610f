/*
 * Reports the state of the plugin's license and lets an administrator install or remove one. Two
 * license kinds are handled: the plugin's own key format through static ZenLicense calls, and a
 * Marketplace license through the injected storage manager. When upload installs one kind it
 * removes the other, and execute removes the plugin's own key whenever a Marketplace license is
 * found. execute gathers every problem as an action error but still returns SUCCESS, so the page
 * renders them. The storage manager is supplied through its setter and read by execute, upload and
 * uninstall.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.extras.common.LicenseException;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.alvolor.admin.ConfluenceLicense;
import com.alvolor.admin.MarketplaceLicense;
import com.alvolor.admin.ZenLicense;

import java.text.ParseException;

public class ZenLicenseAction extends ConfluenceActionSupport
{
  /**
   * Bound from the request through setLicenseKey and read only by upload.
   */
  protected String licenseKey;
  /**
   * Lazily filled cache for getZenLicense; it stays null while loading fails, so each later call
   * tries again.
   */
  protected ZenLicense zenLicense;

  protected ThirdPartyPluginLicenseStorageManager thirdPartyPluginLicenseStorageManager;

  @Override
  public String execute()
  {
    // getMarketplaceLicense fetches anew on every call, so this block queries the storage manager
    // several times.
    if( getMarketplaceLicense() != null )
    {
      // A stored Marketplace license takes precedence, so the plugin's own key is dropped before
      // any checks run.
      ZenLicense.removeLicenseKey();

      if( !getMarketplaceLicense().isValid() )
      {
        addActionError( "Your Atlassian Marketplace license for Zen Foundation is not valid." );

        for( LicenseError error : getMarketplaceLicense().getLicense().getError() )
        {
          addActionError( "License error: " + error.name() );
        }
      }
      else if( !getMarketplaceLicense().isEvaluation() && getMarketplaceLicense().isMaintenanceExpired() )
      {
        addActionError( "The maintenance period on your Atlassian Marketplace license for Zen Foundation has expired. You will not be elible to receive support or software upgrades." );
      }
    }

    // A free, unexpired Confluence license skips every check below, as does a plugin license that
    // failed to load.
    if( !isFreeLicense() && getZenLicense() != null )
    {
      try
      {
        if( getZenLicense().isExpired() )
        {
          addActionError( "The installed license has expired." );
        }
      }
      catch( ParseException ex )
      {
        // A bad expiry date is reported but does not stop the type, user and cluster checks that
        // follow.
        addActionError( "Unable to parse license expiration date.", ex );
      }

      // Evaluation licenses are exempt from the type match but not from the user count check.
      if( !getZenLicense().isEvaluation() && !getZenLicense().getZenLicenseTypeMatchesConfluence() )
      {
        addActionError( "Your Zen Foundation license type (" + getZenLicense().getType() + ") does not match your Confluence license ("
            + ConfluenceLicense.getType().getNiceName() + ")." );
      }

      if( !getZenLicense().getZenLicensedEnoughUsers() )
      {
        addActionError( "Your Confluence licensed users (" + ConfluenceLicense.getLicensedUsers()
            + ") exceeds your Zen Foundation license." );
      }

      if( ConfluenceLicense.isClusterRunning() )
      {
        addActionError( "This version of Zen Foundation does not support running in clustered environments." );
      }
    }

    // Errors never change the result; the view shows whatever was collected.
    return SUCCESS;
  }

  public ConfluenceLicense getConfluenceLicense()
  {
    return ConfluenceLicense.getLicense();
  }

  public String getLicenseKey()
  {
    return licenseKey;
  }

  public MarketplaceLicense getMarketplaceLicense()
  {
    return MarketplaceLicense.getMarketplaceLicense( getThirdPartyPluginLicenseStorageManager() );
  }

  public ZenLicense getZenLicense()
  {
    try
    {
      if( zenLicense == null )
      {
        // LicenseException is swallowed, leaving the field null so callers treat it as no license.
        zenLicense = ZenLicense.getLicense();
      }
    }
    catch( LicenseException ex )
    {
    }

    return zenLicense;
  }

  public boolean isFreeLicense()
  {
    return ZenLicense.isFreeUnexpiredConfluenceLicense();
  }

  public void setLicenseKey( String licenseKey )
  {
    this.licenseKey = licenseKey;
  }

  public String uninstall()
  {
    ZenLicense.removeLicenseKey();

    try
    {
      // Failures removing the Marketplace license are ignored, so uninstall returns SUCCESS once
      // the plugin's own key is removed.
      MarketplaceLicense.removeLicense( thirdPartyPluginLicenseStorageManager );
    }
    catch( Exception ex )
    {
    }

    return SUCCESS;
  }

  public String upload()
  {
    if( ZenLicense.isZenLicense( getLicenseKey() ) )
    {
      try
      {
        // Removal runs first; if it throws, the new key is never stored.
        MarketplaceLicense.removeLicense( thirdPartyPluginLicenseStorageManager );
        ZenLicense.setLicenseKey( getLicenseKey() );

        return SUCCESS;
      }
      catch( UnsupportedOperationException ex )
      {
        addActionError( "Zen is currently licensed with an Atlassian Marketplace license. "
            + "Remove it using the plugin manager before trying to install your Zen license." );

        return ERROR;
      }
      catch( Exception ex )
      {
        addActionError( "Invalid license." );

        return ERROR;
      }
    }
    else
    {
      try
      {
        // A false result falls through to the unrecognized-license error below; only true removes
        // the plugin's own key.
        if( MarketplaceLicense.setLicenseKey( getThirdPartyPluginLicenseStorageManager(), getLicenseKey() ) )
        {
          ZenLicense.removeLicenseKey();

          return SUCCESS;
        }
      }
      catch( UnsupportedOperationException ex )
      {
        addActionError( "Unrecognized license: To install an Atlassian Marketplace license for Zen, please use the Plugin Manager (click the 'License Options' button below)." );

        return ERROR;
      }
    }

    // Reached when the key is not the plugin's format and the Marketplace storage did not accept
    // it.
    addActionError( "Unrecognized license: Please use the 'License Options' button(s) below to obtain a valid license." );

    return ERROR;
  }

  public ThirdPartyPluginLicenseStorageManager getThirdPartyPluginLicenseStorageManager()
  {
    return thirdPartyPluginLicenseStorageManager;
  }

  public void setThirdPartyPluginLicenseStorageManager( ThirdPartyPluginLicenseStorageManager thirdPartyPluginLicenseStorageManager )
  {
    this.thirdPartyPluginLicenseStorageManager = thirdPartyPluginLicenseStorageManager;
  }
}
