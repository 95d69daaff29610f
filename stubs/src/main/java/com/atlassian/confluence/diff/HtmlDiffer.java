package com.atlassian.confluence.diff;

import com.atlassian.confluence.core.ContentEntityObject;
import org.apache.commons.lang.StringEscapeUtils;
import standin.render.StorageFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Confluence's HTML differ: compares the text of two versions of content word by
 * word and gives HTML with removed words in del and added words in ins.
 */
public class HtmlDiffer
{
	public String diff(ContentEntityObject anOriginal, ContentEntityObject aRevised) throws DiffException
	{
		if (anOriginal == null || aRevised == null)
			throw new DiffException("Two versions are needed to compare");
		String[] before = words(anOriginal.getBodyAsString());
		String[] after = words(aRevised.getBodyAsString());
		// Longest common subsequence of the words, then one pass to mark the rest.
		int[][] common = new int[before.length + 1][after.length + 1];
		for (int i = before.length - 1; i >= 0; i--)
			for (int j = after.length - 1; j >= 0; j--)
				common[i][j] = before[i].equals(after[j]) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
		List<String> out = new ArrayList<String>();
		int i = 0;
		int j = 0;
		while (i < before.length || j < after.length)
		{
			if (i < before.length && j < after.length && before[i].equals(after[j]))
			{
				out.add(StringEscapeUtils.escapeHtml(before[i]));
				i++;
				j++;
			}
			else if (j < after.length && (i == before.length || common[i][j + 1] >= common[i + 1][j]))
				out.add("<ins>" + StringEscapeUtils.escapeHtml(after[j++]) + "</ins>");
			else
				out.add("<del>" + StringEscapeUtils.escapeHtml(before[i++]) + "</del>");
		}
		StringBuilder html = new StringBuilder("<div class=\"diff\">");
		for (int k = 0; k < out.size(); k++)
			html.append(k == 0 ? "" : " ").append(out.get(k));
		return html.append("</div>").toString();
	}

	private static String[] words(String aStorageFormat)
	{
		String text = StorageFormat.plainText(aStorageFormat == null ? "" : aStorageFormat).trim();
		return text.isEmpty() ? new String[0] : text.split("\\s+");
	}
}
