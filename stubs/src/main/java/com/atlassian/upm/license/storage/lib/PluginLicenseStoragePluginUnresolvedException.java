package com.atlassian.upm.license.storage.lib;

/**
 * Stand-in for the Universal Plugin Manager licence storage's error when its storage plug-in
 * cannot be found. The stand-in's storage is always there, so it is never thrown.
 */
public class PluginLicenseStoragePluginUnresolvedException extends Exception
{
}
