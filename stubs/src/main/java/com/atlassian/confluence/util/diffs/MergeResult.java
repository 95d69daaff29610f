package com.atlassian.confluence.util.diffs;

/**
 * Stand-in for Confluence's merge result: the text a three-way merge gave, and whether the two
 * sides changed the same part differently.
 */
public class MergeResult
{
	private final String mergedContent;
	private final boolean conflicts;

	public MergeResult(String aMergedContent, boolean hasConflicts)
	{
		mergedContent = aMergedContent;
		conflicts = hasConflicts;
	}

	/**
	 * The merged text. Where the sides conflict it holds the draft's lines (see Merger).
	 */
	public String getMergedContent()
	{
		return mergedContent;
	}

	public boolean hasConflicts()
	{
		return conflicts;
	}
}
