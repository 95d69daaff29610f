/*
 * Static helpers report on the installed Confluence license and on cluster state. License values
 * come from the license that LicenseManager holds under the "CONF" key, fetched again on every
 * call, while user, cluster and server-ID figures come from services reached through Zen. Methods
 * that read a license field without a null check need a license to be installed.
 * getExpirationDescription, getType, isFreeLicense, isEvaluationLicense and
 * isClusterLicenseInNonClusteredConfluence instead treat a missing license as null or false.
 */
package com.alvolor.admin;

import com.atlassian.config.ConfigurationException;
import com.atlassian.core.util.DateUtils;
import com.atlassian.license.License;
import com.atlassian.license.LicenseManager;
import com.atlassian.license.LicenseType;
import com.atlassian.license.LicenseUtils;
import com.atlassian.license.applications.confluence.ConfluenceLicenseTypeStore;
import com.alvolor.core.Zen;

import java.util.Date;

public class ConfluenceLicense
{
    /**
     * Shared instance built lazily by getLicense; the class has no instance state, so the object
     * only gives access to the static members.
     */
    protected static ConfluenceLicense license;
    
    public static int getActiveClusterNodeCount()
    {
        return Zen.getClusterManager().getClusterInformation().getMemberCount();
    }
    
    public static License getConfluenceLicense()
    {
        return LicenseManager.getInstance().getLicense("CONF");
    }
    
    public static Date getExpiration()
    {
        return getConfluenceLicense().getExpiryDate();
    }
    
    /**
     * Gives a localized text for the time between now and the license expiry, built with the i18n
     * resource bundle. Returns null when no license is installed or the license has no expiry
     * date.
     */
    public static String getExpirationDescription()
    {
        if(getConfluenceLicense() != null
           && getConfluenceLicense().getExpiryDate() != null)
        {
            return DateUtils.dateDifference(System.currentTimeMillis(), 
                                            getExpiration().getTime(), 
                                            2L, 
                                            Zen.getI18n().getResourceBundle());
        }
        
        return null;
    }
    
    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static ConfluenceLicense getLicense()
    {
        if(license == null)
        {
            license = new ConfluenceLicense();
        }
        
        return license;
    }

    public static int getLicensedUsers()
    {
        return getConfluenceLicense().getUsers();
    }
    
    public static String getOrganization()
    {
        return getConfluenceLicense().getOrganisation();
    }
    
    public static Date getPurchaseDate()
    {
        return getConfluenceLicense().getDatePurchased();
    }

    public static int getRegisteredUsers()
    {
        return Zen.getUserChecker().getNumberOfRegisteredUsers();
    }
    
    /**
     * ConfigurationException is checked, so it is wrapped in an unchecked RuntimeException that
     * keeps it as the cause.
     */
    public static String getSid()
    {
        try
        {
            return Zen.getSidManager().getSid();
        }
        catch(ConfigurationException cause)
        {
            throw new RuntimeException(cause);
        }
    }
    
    public static String getSupportEntitlementNumber()
    {
        return getConfluenceLicense().getSupportEntitlementNumber();
    }
    
    /**
     * Turns the millisecond value from LicenseUtils into a Date; a license must be installed.
     */
    public static Date getSupportPeriodEnd()
    {
        return new Date(LicenseUtils.getSupportPeriodEnd(getConfluenceLicense()));
    }
    
    public static LicenseType getType()
    {
        return getConfluenceLicense() == null ?
               null : 
               getConfluenceLicense().getLicenseType();
    }

    /**
     * A permitted node count of zero or less means the license is not a cluster license.
     */
    public static boolean isClusterLicense()
    {
        return getConfluenceLicense().getPermittedClusteredNodes() > 0;
    }

    public static boolean isClusterLicenseInNonClusteredConfluence()
    {
        // The null check runs first, so isClusterLicense, which does no check of its own, is
        // reached only when a license exists.
        return getConfluenceLicense() != null &&
               isClusterLicense() &&
               ! Zen.getClusterManager().isClusterSupported();
    }

    public static boolean isClusterRunning()
    {
        return Zen.getClusterManager().getClusterInformation().isRunning();
    }

    /**
     * True for demonstration, developer, evaluation, hosted evaluation and testing licenses. False
     * for any other type, or when no license exists.
     */
    public static boolean isFreeLicense()
    {
        LicenseType type = getType();
        
        if(type == null)
        {
            return false;
        }
        
        return type.equals(ConfluenceLicenseTypeStore.DEMONSTRATION) ||
               type.equals(ConfluenceLicenseTypeStore.DEVELOPER) ||
               type.equals(ConfluenceLicenseTypeStore.EVALUATION) ||
               type.equals(ConfluenceLicenseTypeStore.HOSTED_EVALUATION) ||
               type.equals(ConfluenceLicenseTypeStore.TESTING);
    }

    public static boolean isEvaluationLicense()
    {
        // Calling equals on the constant keeps a null type from throwing. Hosted evaluation
        // licenses do not count here, unlike in isFreeLicense.
        return ConfluenceLicenseTypeStore.EVALUATION.equals(getType());
    }

    public static boolean isHasSupportPeriodExpired()
    {
        // True only when now is strictly after the support end, so the end instant itself still
        // counts as supported.
        return new Date().after(getSupportPeriodEnd());
    }
}
