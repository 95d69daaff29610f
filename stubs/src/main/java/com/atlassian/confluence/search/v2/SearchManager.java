package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Stand-in for Confluence's search manager: finds the current pages and blog posts whose title
 * or body text holds every word of the query, among those the current user may view. Results
 * with all the words in the title come first, then the most recently changed.
 */
public class SearchManager
{
	private PageManager pageManager;
	private SpaceManager spaceManager;

	public void setPageManager(PageManager aManager)
	{
		pageManager = aManager;
	}

	public void setSpaceManager(SpaceManager aManager)
	{
		spaceManager = aManager;
	}

	public SearchResults search(ISearch aSearch)
	{
		final String[] words = aSearch.getQuery() == null ? new String[0] : aSearch.getQuery().trim().toLowerCase().split("\\s+");
		if (words.length == 0 || words[0].length() == 0)
			throw new IllegalArgumentException("Empty search query");
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
		List<AbstractPage> found = new ArrayList<AbstractPage>();
		for (Space space : spaceManager.getAllSpaces())
		{
			if (!aSearch.getSpaceKeys().isEmpty() && !inSpaces(space, aSearch))
				continue;
			List<AbstractPage> contents = new ArrayList<AbstractPage>();
			contents.addAll(pageManager.getPages(space, true));
			contents.addAll(pageManager.getBlogPosts(space, true));
			for (AbstractPage content : contents)
				if (containsAll(content.getTitle() + " " + text(content.getBodyAsString()), words)
					&& permissionManager.hasPermission(user, Permission.VIEW, content))
					found.add(content);
		}
		Collections.sort(found, new Comparator<AbstractPage>()
		{
			public int compare(AbstractPage a, AbstractPage b)
			{
				boolean inA = containsAll(a.getTitle(), words);
				boolean inB = containsAll(b.getTitle(), words);
				if (inA != inB)
					return inA ? -1 : 1;
				return b.getLastModificationDate().compareTo(a.getLastModificationDate());
			}
		});
		List<SearchResult> results = new ArrayList<SearchResult>();
		for (int i = Math.max(0, aSearch.getStartOffset()); i < found.size() && results.size() < aSearch.getLimit(); i++)
			results.add(new SearchResult(found.get(i)));
		return new SearchResults(results);
	}

	/** Whether the space is one of the search's spaces (keys compared ignoring case). */
	private static boolean inSpaces(Space aSpace, ISearch aSearch)
	{
		for (String key : aSearch.getSpaceKeys())
			if (aSpace.getKey().equalsIgnoreCase(key))
				return true;
		return false;
	}

	/** The words of a storage-format body, without its tags and entities. */
	private static String text(String aBody)
	{
		return aBody == null ? "" : StringEscapeUtils.unescapeHtml(aBody.replaceAll("<[^>]*>", " "));
	}

	private static boolean containsAll(String aText, String[] aWords)
	{
		// Words match anywhere in the text, so "cat" finds "concatenate". Confluence's own search
		// matches indexed words instead.
		String text = aText == null ? "" : aText.toLowerCase();
		for (String word : aWords)
			if (!text.contains(word))
				return false;
		return true;
	}
}
