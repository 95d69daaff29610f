package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the Universal Plugin Manager's licence error: why a Marketplace licence is not
 * valid.
 */
public enum LicenseError
{
	EXPIRED,
	TYPE_MISMATCH,
	USER_MISMATCH,
	VERSION_MISMATCH
}
