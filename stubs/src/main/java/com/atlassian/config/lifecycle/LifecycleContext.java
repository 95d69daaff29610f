package com.atlassian.config.lifecycle;

/**
 * Stand-in for Atlassian's lifecycle context, handed to each lifecycle item; the plug-in reads
 * nothing from it.
 */
public class LifecycleContext
{
}
