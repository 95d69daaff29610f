package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's mark of an action whose result is an object sent as JSON: the host's
 * "json" result writes getBean().
 */
public interface Beanable
{
	Object getBean();
}
