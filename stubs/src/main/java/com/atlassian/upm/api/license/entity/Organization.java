package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the Universal Plugin Manager's record of the organisation a Marketplace licence is issued to.
 */
public interface Organization
{
}
