package com.atlassian.config.lifecycle;

/**
 * Stand-in for Atlassian's lifecycle item: a plug-in's hook that the host calls when it starts
 * and when it stops.
 */
public interface LifecycleItem
{
	void startup(LifecycleContext aContext) throws Exception;

	void shutdown(LifecycleContext aContext) throws Exception;
}
