package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the Universal Plugin Manager's record of the partner who sold a Marketplace licence.
 */
public interface Partner
{
}
