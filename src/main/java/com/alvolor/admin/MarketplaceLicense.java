/*
 * Wraps a Marketplace plugin license from the plugin license storage manager and exposes its
 * fields, dates and countdowns as display text. The static helpers load, test, store and remove
 * the license through the storage manager passed in on each call. Each of them goes through
 * getMarketplaceLicense, which yields null when nothing loads. An instance only holds the license
 * given to its constructor. Its getters read from that license, turning optional values into null
 * and formatting dates and periods as text.
 */
package com.alvolor.admin;

import com.atlassian.upm.api.license.entity.Contact;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.Organization;
import com.atlassian.upm.api.license.entity.Partner;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.alvolor.core.Zen;

import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class MarketplaceLicense {
    
    // Prefers the stored license; otherwise falls back to the first raw license that validates.
    public static MarketplaceLicense getMarketplaceLicense(ThirdPartyPluginLicenseStorageManager thirdPartyPluginLicenseStorageManager) {
        try {
            // Iterating the optional license runs the body at most once, so this loop returns the
            // stored license if one exists and otherwise falls through to the raw key.
            for (final PluginLicense pluginLicense : thirdPartyPluginLicenseStorageManager.getLicense()) {
                return new MarketplaceLicense(pluginLicense);
            }      
            for (final String rawLicense : thirdPartyPluginLicenseStorageManager.getRawLicense()) {
                for (final PluginLicense pluginLicense : thirdPartyPluginLicenseStorageManager.validateLicense(rawLicense)) {
                    return new MarketplaceLicense(pluginLicense);
                }
            }
        }
        catch (final PluginLicenseStoragePluginUnresolvedException plspue) {
            Zen.logError("Atlassian Marketplace error: ThirdPartyPluginLicenseStorageManager not installed or not found.", plspue);
        }
        // Reached when neither a stored nor a validated raw license is found, or when the storage
        // manager is unresolved; callers treat null as no license.
        return null; 
    }

    public static boolean hasLicense(ThirdPartyPluginLicenseStorageManager thirdPartyPluginLicenseStorageManager) {
        return (getMarketplaceLicense(thirdPartyPluginLicenseStorageManager) != null);
    }
    
    public static boolean isValidLicense(ThirdPartyPluginLicenseStorageManager thirdPartyPluginLicenseStorageManager) {
        // The && short-circuits, so isValid is never called on a null result; the second call
        // loads the license from storage again.
        return (hasLicense(thirdPartyPluginLicenseStorageManager) && getMarketplaceLicense(thirdPartyPluginLicenseStorageManager).isValid());
    }
    
    public static void removeLicense(ThirdPartyPluginLicenseStorageManager thirdPartyPluginLicenseStorageManager) {
        try {
            // Removal happens only when a license can be loaded, so a stored raw key that does not
            // validate is left in place.
            if (hasLicense(thirdPartyPluginLicenseStorageManager)) {
                thirdPartyPluginLicenseStorageManager.removeRawLicense();
            }
        } catch (final PluginLicenseStoragePluginUnresolvedException plspue) {
            Zen.logError("Atlassian Marketplace error: ThirdPartyPluginLicenseStorageManager not installed or not found.", plspue);
        }
    }
    
    public static boolean setLicenseKey(ThirdPartyPluginLicenseStorageManager thirdPartyPluginLicenseStorageManager, String licenseKey) {
        try {
            thirdPartyPluginLicenseStorageManager.setRawLicense(licenseKey);
            // Reloads through getMarketplaceLicense, so true means the newly stored key produced a
            // license, not merely that it was written.
            return hasLicense(thirdPartyPluginLicenseStorageManager);
        }
        catch (final PluginLicenseStoragePluginUnresolvedException plspue) {
            Zen.logError("Atlassian Marketplace error: ThirdPartyPluginLicenseStorageManager not installed or not found.", plspue);
        }
        catch (UnsupportedOperationException unsupportedOperationException) {
            Zen.logError("Atlassian Marketplace error: Attempt to manually validate raw license with UPM 2.0. Use the plugin manager instead.");
            throw unsupportedOperationException;
        }
        catch (Exception exception) {
            // Any other failure is logged by its message only and reported as false.
            Zen.logError(exception.getMessage());
        }
        return false;
    }
    
    /**
     * Joda-Time pattern used by formatDate: unpadded day, full month name, then the year.
     */
    protected static final String DATE_FORMAT = "d MMMM YYYY";
    
    protected PluginLicense license;

    /**
     * The license is stored without a null check, and every instance getter dereferences it.
     */
    public MarketplaceLicense(PluginLicense pluginLicense) {
        this.setLicense(pluginLicense);
    }
    
    public String formatDate(DateTime dateTime) {
        // The month name follows the JVM default locale, and a null date throws here.
        return dateTime.toString(DATE_FORMAT);
    }

    // Whole days when at least one day remains, otherwise h:mm:ss; suffixed with " ago" or " left".
    public String formatPeriod(Period period) {
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            // The Formatter writes into the same builder, so its zero-padded output lands in order
            // between the appended separators.
            final Formatter formatter = new Formatter(stringBuilder, Locale.US);
            final int periodDays = period.getDays();
            // For example, 2 days 3 hours becomes "2 days left" and 1 day becomes "1 day left". A
            // period of zero days, 5 hours, 7 minutes and 3 seconds takes the other branch and
            // becomes "5:07:03 left". Hours are not padded, and the day form drops any smaller
            // units.
            if (periodDays > 0) {
                stringBuilder.append(Math.abs(periodDays));
                stringBuilder.append(" day");
                if (periodDays > 1) {
                    stringBuilder.append("s");
                }
            } else {
                stringBuilder.append(Math.abs(period.getHours()));
                stringBuilder.append(":");
                formatter.format("%1$02d", Math.abs(period.getMinutes()));
                stringBuilder.append(":");
                formatter.format("%1$02d", Math.abs(period.getSeconds()));
            }
            // The sign comes from the whole duration, not from the day field. Converting to a
            // standard duration throws for periods that hold months or years. That failure, like a
            // null period, lands in the catch and yields an empty string.
            stringBuilder.append((period.toStandardDuration().getMillis() < 0) ? " ago" : " left");
            return stringBuilder.toString();
        }
        catch (final Exception exception) {
            Zen.logError("Couldn't format period " + period);
            return "";
        }
    }
    
    public Iterable<Contact> getContacts() {
        return getLicense().getContacts();
    }

    public DateTime getCreationDate() {
        return getLicense().getCreationDate();
    }
    public String getDescription() {
        return getLicense().getDescription();
    }
    
    public DateTime getExpiryDate() {
        // Optional values are unwrapped by iterating: the loop returns the single value if
        // present, else the method returns null. The other Option getters below follow the same
        // pattern.
        for (final DateTime expiryDate : getLicense().getExpiryDate()) {
            return expiryDate;
        }      
        return null;
    }
    
    public String getFormattedCreationDate() {
        return formatDate(getCreationDate());
    }
    
    public Option<LicenseError> getErrors() {
        return getLicense().getError();
    }

    public String getFormattedExpiryDate() {
        // Evaluation licenses show their expiry date and other licenses show maintenance expiry
        // instead; the unused one is always an empty string.
        return (isEvaluation() ? formatDate(getExpiryDate()) : "");
    }

    public String getFormattedMaintenanceExpiryDate() {
        return (isEvaluation() ? "" : formatDate(getMaintenanceExpiryDate()));
    }
    
    public String getFormattedPurchaseDate() {
        return formatDate(getPurchaseDate());
    }

    public String getFormattedTimeBeforeExpiry() {
        // Uses the same evaluation split as the dates: a countdown to expiry for evaluations and
        // to maintenance expiry otherwise, each rendered by formatPeriod.
        return (isEvaluation() ? formatPeriod(getTimeBeforeExpiry()) : "");
    }

    public String getFormattedTimeBeforeMaintenanceExpiry() {
        return (isEvaluation() ? "" : formatPeriod(getTimeBeforeMaintenanceExpiry()));
    }
    
    public PluginLicense getLicense() {
        return license;
    }

    public LicenseType getLicenseType() {
        return license.getLicenseType();
    }
    
    // Extracts the name between angle brackets in the license type's string form.
    public String getLicenseTypeName() {
        // The greedy capture spans from the first '<' to the last '>', so "a<b>c<d>" gives
        // "b>c<d"; with no bracketed part the method returns null.
        final Pattern pattern = Pattern.compile("<(.+)>");
        final Matcher matcher = pattern.matcher(getLicenseType().toString());
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;            
    }

    public Integer getLicenseVersion() {
        for (final Integer licenseVersion : getLicense().getLicenseVersion()) {
            return licenseVersion;
        }      
        return null;
    }
    
    public DateTime getMaintenanceExpiryDate() {
        for (final DateTime maintenanceExpiryDate : getLicense().getMaintenanceExpiryDate()) {
            return maintenanceExpiryDate;
        }      
        return null;
    }

    public Integer getMaximumNumberOfUsers() {
        for (final Integer maximumNumberOfUsers : getLicense().getMaximumNumberOfUsers()) {
            return maximumNumberOfUsers;
        }      
        return null;
    }
    
    public Organization getOrganization() {
        return getLicense().getOrganization();
    }

    public Partner getPartner() {
        for (final Partner partner : getLicense().getPartner()) {
            return partner;
        }      
        return null;        
    }

    public String getPluginKey() {
        return getLicense().getPluginKey();
    }

    public String getPluginName() {
        return getLicense().getPluginName();
    }

    public DateTime getPurchaseDate() {
        return getLicense().getPurchaseDate();
    }

    public String getServerId() {
        return getLicense().getServerId();
    }

    public String getSupportEntitlementNumber() {
        for (final String supportEntitlementNumber : getLicense().getSupportEntitlementNumber()) {
            return supportEntitlementNumber;
        }      
        return null;
    }

    public Period getTimeBeforeExpiry() {
        for (final Period timeBeforeExpiry : getLicense().getTimeBeforeExpiry()) {
            return timeBeforeExpiry;
        }      
        return null;
    }
    
    public Period getTimeBeforeMaintenanceExpiry() {
        for (final Period timeBeforeMaintenanceExpiry : getLicense().getTimeBeforeMaintenanceExpiry()) {
            return timeBeforeMaintenanceExpiry;
        }      
        return null;
    }

    public boolean isEvaluation() {
        return getLicense().isEvaluation();
    }

    public boolean isMaintenanceExpired() {
        return getLicense().isMaintenanceExpired();
    }
   
    public boolean isSubscription() {
        return getLicense().isSubscription();
    }

    public boolean isUnlimitedNumberOfUsers() {
        return getLicense().isUnlimitedNumberOfUsers();
    }

    public boolean isValid() {
        return getLicense().isValid();
    }
    
    protected void setLicense(PluginLicense pluginLicense) {
        this.license = pluginLicense;
    }
    
}
