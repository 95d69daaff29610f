package com.atlassian.plugin.webresource;

/**
 * Stand-in for the plug-in framework's web resource manager (bean "webResourceManager"), which
 * notification templates get in their context; the stand-in's pages include no web resources.
 */
public class WebResourceManager
{
}
