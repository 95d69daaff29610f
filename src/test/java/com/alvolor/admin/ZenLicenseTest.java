/*
 * Drives the plug-in's licence screen, upload and uninstall actions over HTTP through a shared
 * SiteHost, and calls ZenLicense and ZenBandanaManager directly to check what is stored. No key
 * used here verifies, so each screen check expects the page to say no Zen licence is installed.
 * Refused uploads save nothing, and the one test that writes a bad key straight into storage
 * removes it in a finally block. That keeps every test starting with nothing stored.
 */
package com.alvolor.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvolor.SiteHost;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.core.Zen;
import com.atlassian.extras.common.LicenseException;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The licence screen through the host, behind the check: no key here verifies, so the plug-in
 * stays unlicensed whatever is uploaded or stored.
 */
public class ZenLicenseTest
{
	/**
	 * One host with a single space administered by admin is shared by every test in the class, so
	 * anything a test stores is seen by the tests after it.
	 */
	@ClassRule
	public static final SiteHost SITE = new SiteHost("<space key='LIC' name='Licence' administrators='admin'>"
		+ "<home title='Lic Home'><![CDATA[<p>Home.</p>]]></home></space>");

	/** The form of a Zen key, data pairs + signature, whose signature does not verify. */
	private static final String UNSIGNED_KEY = "2t2u2v2w+MCwCFHf00aa";

	@Test
	public void theScreenShowsTheHostLicenceAndNoZenLicence() throws Exception
	{
		SiteHost.Answer answer = SITE.get("/admin/zen/zenlicense.action", "admin");
		// Besides the Zen section, the screen shows the host's own licence: the organisation, its
		// type and 500 in a table cell.
		assertEquals(200, answer.status);
		assertTrue(answer.body, answer.body.contains("Example Organisation") && answer.body.contains("Commercial")
			&& answer.body.contains("<td>500</td>"));
		assertTrue(answer.body, answer.body.contains("No Zen license is installed."));
		assertFalse(answer.body, answer.body.contains("class=\"error\""));
	}

	@Test
	public void aZenKeyThatDoesNotVerifyIsRefusedAndNothingStored() throws Exception
	{
		// The key has the Zen form, data then '+' then signature, so it gets past the form check
		// and fails on its signature with "Invalid license." rather than "Unrecognized".
		SiteHost.Answer answer = SITE.post("/admin/zen/uploadlicense.action", "admin", "licenseKey", UNSIGNED_KEY);
		assertTrue(answer.body, answer.body.contains("<p class=\"error\">Invalid license.</p>"));
		assertTrue(answer.body, answer.body.contains("No Zen license is installed."));
		// A null first argument reads the global entry under LICENSE_KEY; null there shows the
		// refused key was never saved.
		assertNull(ZenBandanaManager.getEntry(null, ZenLicense.LICENSE_KEY));
	}

	@Test
	public void otherTextOrNothingIsUnrecognized() throws Exception
	{
		// The empty string takes the same path as arbitrary text: neither has the Zen form, so
		// both get the "Unrecognized" message instead of "Invalid".
		for (String key : new String[] { "not a licence", "" })
		{
			SiteHost.Answer answer = SITE.post("/admin/zen/uploadlicense.action", "admin", "licenseKey", key);
			assertTrue(key + answer.body, answer.body.contains("<p class=\"error\">Unrecognized license: Please use"));
			assertTrue(answer.body, answer.body.contains("No Zen license is installed."));
		}
	}

	@Test
	public void uninstallAnswersSuccess() throws Exception
	{
		SiteHost.Answer answer = SITE.post("/admin/zen/uninstalllicense.action", "admin");
		assertEquals(200, answer.status);
		assertFalse(answer.body, answer.body.contains("class=\"error\""));
		assertTrue(answer.body, answer.body.contains("No Zen license is installed."));
	}

	@Test
	public void aKeyWithoutDelimiterIsNoZenKeyAndIsRefused()
	{
		// Without the '+' between data and signature the text is not of Zen form, and null is not
		// either; setLicenseKey then throws before anything reaches storage.
		assertFalse(ZenLicense.isZenLicense("2t2u2v2w"));
		assertFalse(ZenLicense.isZenLicense(null));
		try
		{
			ZenLicense.setLicenseKey("2t2u2v2w");
			fail();
		}
		catch (LicenseException expected)
		{
			assertNull(ZenBandanaManager.getEntry(null, ZenLicense.LICENSE_KEY));
		}
	}

	@Test
	public void aZenKeyIsDataPairsAndSignatureWhateverTheWhitespace()
	{
		// Whitespace anywhere is ignored, even inside the data or signature, yet a '+' alone is
		// not enough: the second key is still refused by its form.
		assertTrue(ZenLicense.isZenLicense(" 2t2u\n2v 2w\t+MCwC\r\nFHf00aa "));
		assertFalse(ZenLicense.isZenLicense("2t2u2+MCwC"));
	}

	/** A stored key is verified again on each read, so one put past setLicenseKey licenses nothing. */
	@Test
	public void aStoredKeyWithABadSignatureLicensesNothing() throws Exception
	{
		// Saving through ZenBandanaManager skips setLicenseKey's check, so this is how an
		// unverified key gets into storage here.
		ZenBandanaManager.saveEntry(null, ZenLicense.LICENSE_KEY, UNSIGNED_KEY);
		try
		{
			try
			{
				ZenLicense.getLicense();
				fail();
			}
			catch (LicenseException expected)
			{
			}
			// Zen.isLicensed, the brand property check and the screen each read the stored key
			// again and reach the same refusal that getLicense throws.
			assertFalse(Zen.isLicensed(new PluginLicenseManager()));
			assertFalse(Zen.isBrandPropertyLicensed("zenLogo"));
			assertTrue(SITE.get("/admin/zen/zenlicense.action", "admin").body.contains("No Zen license is installed."));
		}
		finally
		{
			// Without this removal the bad key would stay in the host that the class's other tests
			// share.
			ZenLicense.removeLicenseKey();
		}
	}
}
