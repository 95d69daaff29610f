package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Stand-in for the Universal Plugin Manager's plug-in licence: the facts of a Marketplace licence.
 * The stand-in's licence storage never yields one, so nothing here implements it.
 */
public interface PluginLicense
{
	Iterable<Contact> getContacts();

	DateTime getCreationDate();

	String getDescription();

	Option<DateTime> getExpiryDate();

	Option<LicenseError> getError();

	LicenseType getLicenseType();

	Option<Integer> getLicenseVersion();

	Option<DateTime> getMaintenanceExpiryDate();

	Option<Integer> getMaximumNumberOfUsers();

	Organization getOrganization();

	Option<Partner> getPartner();

	String getPluginKey();

	String getPluginName();

	DateTime getPurchaseDate();

	String getServerId();

	Option<String> getSupportEntitlementNumber();

	/**
	 * Time left before expiry, negative once past; in days and time of day only.
	 */
	Option<Period> getTimeBeforeExpiry();

	Option<Period> getTimeBeforeMaintenanceExpiry();

	boolean isEvaluation();

	boolean isMaintenanceExpired();

	boolean isSubscription();

	boolean isUnlimitedNumberOfUsers();

	boolean isValid();
}
