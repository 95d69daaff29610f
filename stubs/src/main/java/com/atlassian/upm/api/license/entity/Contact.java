package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the Universal Plugin Manager's record of a contact person of a Marketplace licence.
 */
public interface Contact
{
}
