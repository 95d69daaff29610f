package com.atlassian.config;

/**
 * Stand-in for the Atlassian configuration library's error when a setting of the host cannot be
 * read.
 */
public class ConfigurationException extends Exception
{
}
