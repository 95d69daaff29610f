package com.atlassian.license.applications.confluence;

import com.atlassian.license.LicenseType;

/**
 * Stand-in for the Atlassian licence library's list of Confluence licence types. Each type is one
 * object, so types compare by identity.
 */
public class ConfluenceLicenseTypeStore
{
	public static final LicenseType COMMERCIAL = new LicenseType("Commercial");
	public static final LicenseType DEMONSTRATION = new LicenseType("Demonstration");
	public static final LicenseType DEVELOPER = new LicenseType("Developer");
	public static final LicenseType EVALUATION = new LicenseType("Evaluation");
	public static final LicenseType HOSTED_EVALUATION = new LicenseType("Hosted Evaluation");
	public static final LicenseType TESTING = new LicenseType("Testing");
}
