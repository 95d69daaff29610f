package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the Universal Plugin Manager's licence type of a Marketplace licence. Its string
 * form carries the type's name in angle brackets, which is where MarketplaceLicense reads it.
 */
public interface LicenseType
{
}
