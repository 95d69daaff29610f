package com.atlassian.confluence.util.diffs;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Confluence's merger: a line-based three-way merge. The changes that the current
 * version and the draft each made to their common base merge when they touch different lines;
 * where both changed the same lines differently, the merge has a conflict.
 */
public class Merger
{
	/**
	 * Merges the current text and the draft, both begun from the base text. A null text counts
	 * as empty.
	 */
	public MergeResult mergeContent(String aBase, String aCurrent, String aDraft)
	{
		List<String> base = lines(aBase);
		List<String> current = lines(aCurrent);
		List<String> draft = lines(aDraft);
		int[] inCurrent = match(base, current);
		int[] inDraft = match(base, draft);

		boolean conflicts = false;
		int b = 0, c = 0, d = 0;
		while (b < base.size() || c < current.size() || d < draft.size())
		{
			// A base line kept at this point by both sides merges as it is.
			if (b < base.size() && inCurrent[b] == c && inDraft[b] == d)
			{
				b++;
				c++;
				d++;
				continue;
			}
			// Otherwise the changed part runs up to the next base line that both sides kept.
			int nextB = b;
			while (nextB < base.size() && (inCurrent[nextB] < 0 || inDraft[nextB] < 0))
				nextB++;
			int nextC = nextB < base.size() ? inCurrent[nextB] : current.size();
			int nextD = nextB < base.size() ? inDraft[nextB] : draft.size();
			List<String> baseChunk = base.subList(b, nextB);
			List<String> currentChunk = current.subList(c, nextC);
			List<String> draftChunk = draft.subList(d, nextD);
			if (!currentChunk.equals(baseChunk) && !draftChunk.equals(baseChunk) && !draftChunk.equals(currentChunk))
				conflicts = true;
			b = nextB;
			c = nextC;
			d = nextD;
		}
		return new MergeResult(conflicts);
	}

	/** The text's lines, without their line ends: joined with "\n" they give the text back. */
	private static List<String> lines(String aText)
	{
		return Arrays.asList((aText == null ? "" : aText).split("\n", -1));
	}

	/**
	 * For each base line, the index of the same line in the other text under a longest common
	 * subsequence of the two, or -1 when the other text dropped or changed it.
	 */
	private static int[] match(List<String> aBase, List<String> anOther)
	{
		int n = aBase.size(), m = anOther.size();
		int[][] common = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--)
			for (int j = m - 1; j >= 0; j--)
				common[i][j] = aBase.get(i).equals(anOther.get(j)) ? common[i + 1][j + 1] + 1
					: Math.max(common[i + 1][j], common[i][j + 1]);
		int[] matches = new int[n];
		int i = 0, j = 0;
		while (i < n)
		{
			if (j < m && aBase.get(i).equals(anOther.get(j)))
				matches[i++] = j++;
			else if (j < m && common[i][j + 1] >= common[i + 1][j])
				j++;
			else
				matches[i++] = -1;
		}
		return matches;
	}
}
