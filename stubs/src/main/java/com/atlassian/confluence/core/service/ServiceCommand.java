package com.atlassian.confluence.core.service;

/**
 * Stand-in for Confluence's service command: one change that checks its input and the user's
 * rights, then makes the change.
 */
public interface ServiceCommand
{
	/**
	 * Checks and performs the change: an IllegalArgumentException when the input is not valid, a
	 * SecurityException when the current user may not make it.
	 */
	void execute();
}
