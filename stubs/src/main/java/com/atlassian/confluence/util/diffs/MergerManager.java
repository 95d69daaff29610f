package com.atlassian.confluence.util.diffs;

/**
 * Stand-in for Confluence's merger manager (bean "mergerManager"): hands out the merger of text
 * versions.
 */
public class MergerManager
{
	private final Merger merger = new Merger();

	public Merger getMerger()
	{
		return merger;
	}
}
