package com.atlassian.confluence.util.diffs;

/**
 * Stand-in for Confluence's merge result: whether the two sides of a three-way merge changed the
 * same part differently.
 */
public class MergeResult
{
	private final boolean conflicts;

	public MergeResult(boolean hasConflicts)
	{
		conflicts = hasConflicts;
	}

	public boolean hasConflicts()
	{
		return conflicts;
	}
}
