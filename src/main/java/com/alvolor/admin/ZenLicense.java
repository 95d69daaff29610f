package com.alvolor.admin;

import com.atlassian.extras.common.LicenseException;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.util.ZenString;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * A Zen Foundation licence key, held in the global Bandana store, and the properties read from it
 * once DecoderRing has verified its signature. A key carries the properties "type" (the Confluence
 * licence type it is for, as its display name), "users" (the most Confluence licensed users it
 * covers), "expiry" (the last day, yyyy-MM-dd; none for a key that does not expire) and
 * "evaluation" ("true" for an evaluation key).
 */
public class ZenLicense
{
	public static final String LICENSE_KEY = "com.alvolor.license.key";

	public static final String TYPE_PROPERTY = "type";
	public static final String USERS_PROPERTY = "users";
	public static final String EXPIRY_PROPERTY = "expiry";
	public static final String EVALUATION_PROPERTY = "evaluation";

	public static final String EXPIRY_FORMAT = "yyyy-MM-dd";

	protected final Properties properties;

	protected ZenLicense(Properties aProperties)
	{
		properties = aProperties;
	}

	/**
	 * Reads the stored key; fails when none is stored or its signature does not verify.
	 */
	public static ZenLicense getLicense() throws LicenseException
	{
		String key = ZenBandanaManager.getEntry(null, LICENSE_KEY);
		if (key == null)
		{
			throw new LicenseException("No Zen Foundation license installed.");
		}
		return new ZenLicense(validate(key));
	}

	/**
	 * True when the key has the form of a Zen key, "data+signature" with the data part in
	 * DecoderRing's pairs of base-36 digits, whatever the whitespace; says nothing of its signature.
	 */
	public static boolean isZenLicense(String aKey)
	{
		String key = ZenString.removeWhiteSpace(aKey);
		int delim = key.indexOf(DecoderRing.LICENSE_DELIMITER);
		// The data part must be whole pairs of lowercase base-36 digits ("0a1z" passes, "0a1" and
		// "0A" fail), and at least one character must follow the delimiter. An empty data part
		// fails.
		return delim != -1
			&& key.substring(0, delim).matches("([0-9a-z]{2})+")
			&& delim + 1 < key.length();
	}

	/**
	 * Stores the key, without its whitespace, only when it validates; otherwise stores nothing and
	 * throws.
	 */
	public static void setLicenseKey(String aKey) throws LicenseException
	{
		// Validating first means a bad key never replaces the stored one.
		validate(aKey);
		ZenBandanaManager.saveEntry(null, LICENSE_KEY, ZenString.removeWhiteSpace(aKey));
	}

	public static void removeLicenseKey()
	{
		ZenBandanaManager.deleteEntry(null, LICENSE_KEY);
	}

	/**
	 * True when the host's Confluence licence is a free kind (evaluation, developer, ...) that has
	 * not expired.
	 */
	public static boolean isFreeUnexpiredConfluenceLicense()
	{
		return ConfluenceLicense.isFreeLicense()
			&& (ConfluenceLicense.getExpiration() == null
				|| new Date().before(ConfluenceLicense.getExpiration()));
	}

	/**
	 * The key's properties; a malformed data part is refused like a bad signature.
	 */
	protected static Properties validate(String aKey) throws LicenseException
	{
		try
		{
			return DecoderRing.validateLicense(aKey);
		}
		catch (GeneralSecurityException | RuntimeException cause)
		{
			// RuntimeException is caught as well, so a malformed data part surfaces as the same
			// LicenseException as a bad signature.
			throw new LicenseException("Invalid Zen Foundation license.", cause);
		}
	}

	/**
	 * True once the expiry day is over; a key without an expiry never expires.
	 */
	public boolean isExpired() throws ParseException
	{
		String expiry = properties.getProperty(EXPIRY_PROPERTY);
		if (expiry == null)
		{
			return false;
		}
		Date lastDay = new SimpleDateFormat(EXPIRY_FORMAT).parse(expiry);
		// The expiry day is parsed as its midnight in the host's default time zone, and the key
		// expires 24 hours later, so the whole last day is still covered.
		return new Date().getTime() >= lastDay.getTime() + 24L * 60 * 60 * 1000;
	}

	public boolean isEvaluation()
	{
		return Boolean.parseBoolean(properties.getProperty(EVALUATION_PROPERTY));
	}

	public String getType()
	{
		return properties.getProperty(TYPE_PROPERTY);
	}

	/**
	 * True when the key's type names the host's Confluence licence type, ignoring case.
	 */
	public boolean getZenLicenseTypeMatchesConfluence()
	{
		// A key without a type gives equalsIgnoreCase(null), which is false, so it never matches.
		return ConfluenceLicense.getType() != null
			&& ConfluenceLicense.getType().getNiceName().equalsIgnoreCase(getType());
	}

	/**
	 * True when the key covers at least the host's Confluence licensed users; a key without a
	 * usable user count covers none.
	 */
	public boolean getZenLicensedEnoughUsers()
	{
		try
		{
			// A missing count reaches parseInt as null, which also throws NumberFormatException,
			// so it counts as covering no users.
			return Integer.parseInt(properties.getProperty(USERS_PROPERTY)) >= ConfluenceLicense.getLicensedUsers();
		}
		catch (NumberFormatException cause)
		{
			return false;
		}
	}
}
