package com.atlassian.license;

import java.util.Date;

/**
 * Stand-in for the Atlassian licence library's licence of a host application: who holds it, for
 * how many users, since when and until when. Its values come from LicenseManager.
 */
public class License
{
	private final String organisation;
	private final int users;
	private final Date datePurchased;
	private final Date expiryDate;
	private final String supportEntitlementNumber;
	private final LicenseType licenseType;
	private final int permittedClusteredNodes;

	public License(String anOrganisation, int aUsers, Date aDatePurchased, Date anExpiryDate,
		String aSupportEntitlementNumber, LicenseType aLicenseType, int aPermittedClusteredNodes)
	{
		organisation = anOrganisation;
		users = aUsers;
		datePurchased = aDatePurchased;
		expiryDate = anExpiryDate;
		supportEntitlementNumber = aSupportEntitlementNumber;
		licenseType = aLicenseType;
		permittedClusteredNodes = aPermittedClusteredNodes;
	}

	public String getOrganisation()
	{
		return organisation;
	}

	public int getUsers()
	{
		return users;
	}

	public Date getDatePurchased()
	{
		return datePurchased;
	}

	/**
	 * Null for a licence that does not expire.
	 */
	public Date getExpiryDate()
	{
		return expiryDate;
	}

	public String getSupportEntitlementNumber()
	{
		return supportEntitlementNumber;
	}

	public LicenseType getLicenseType()
	{
		return licenseType;
	}

	/**
	 * Zero for a licence that allows no cluster.
	 */
	public int getPermittedClusteredNodes()
	{
		return permittedClusteredNodes;
	}
}
