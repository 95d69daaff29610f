package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Confluence's label manager: labels on content and on spaces (through their
 * description), and each user's favourites, the content they labelled "my:favourite".
 */
public class LabelManager
{
	/** The personal namespace: a "my" label belongs to one user. */
	public static final String PERSONAL = "my";

	/** Every label added through this manager, also after it was taken off all content. */
	private final Set<Label> labels = new LinkedHashSet<Label>();
	/** Each user's favourite content by user name, newest first. */
	private final Map<String, List<ContentEntityObject>> favourites = new HashMap<String, List<ContentEntityObject>>();

	private ContentEntityManager contentEntityManager;

	public void setContentEntityManager(ContentEntityManager aManager)
	{
		contentEntityManager = aManager;
	}

	/**
	 * The label written as "name" or "namespace:name" (e.g. "team:sales"); a name without a known
	 * namespace is global. Null for a blank text.
	 */
	public static Label parse(String aText)
	{
		if (aText == null || aText.trim().length() == 0)
			return null;
		String text = aText.trim();
		int colon = text.indexOf(':');
		if (colon > 0)
		{
			String namespace = text.substring(0, colon).toLowerCase();
			if (namespace.equals(Label.GLOBAL) || namespace.equals(Label.TEAM) || namespace.equals(PERSONAL))
				return new Label(text.substring(colon + 1), namespace);
		}
		return new Label(text);
	}

	public synchronized void addLabel(ContentEntityObject aContent, Label aLabel)
	{
		if (!aContent.getLabels().contains(aLabel))
			aContent.getLabels().add(aLabel);
		labels.add(aLabel);
	}

	/** The label of that text ("name" or "namespace:name") once it has been used; else null. */
	public synchronized Label getLabel(String aText)
	{
		Label label = parse(aText);
		return label != null && (labels.contains(label) || !getCurrentContentForLabel(label).isEmpty()) ? label : null;
	}

	/** The labels of those texts that have been used, in the order given. */
	public synchronized List<Label> getLabels(List<String> aTexts)
	{
		List<Label> found = new ArrayList<Label>();
		for (String text : aTexts)
		{
			Label label = getLabel(text);
			if (label != null && !found.contains(label))
				found.add(label);
		}
		return found;
	}

	/** The stored content carrying the label that is current, not in the trash. */
	public List<ContentEntityObject> getCurrentContentForLabel(Label aLabel)
	{
		List<ContentEntityObject> current = new ArrayList<ContentEntityObject>();
		for (ContentEntityObject content : contentEntityManager.getAll(ContentEntityObject.class))
			if (content.isCurrent() && content.getLabels().contains(aLabel))
				current.add(content);
		return current;
	}

	/** The spaces whose description carries the label (a "team" label is a space category). */
	public List<Space> getSpacesWithLabel(Label aLabel)
	{
		List<Space> spaces = new ArrayList<Space>();
		for (ContentEntityObject content : getCurrentContentForLabel(aLabel))
			if (content instanceof SpaceDescription && ((SpaceDescription) content).getSpace() != null)
				spaces.add(((SpaceDescription) content).getSpace());
		return spaces;
	}

	/** Marks the content (a page, a blog post or a space description) as one of the user's favourites. */
	public synchronized void addFavourite(User aUser, ContentEntityObject aContent)
	{
		List<ContentEntityObject> contents = favourites.get(aUser.getName());
		if (contents == null)
		{
			contents = new ArrayList<ContentEntityObject>();
			favourites.put(aUser.getName(), contents);
		}
		contents.remove(aContent.getLatestVersion());
		contents.add(0, aContent.getLatestVersion());
	}

	public synchronized boolean isFavourite(User aUser, ContentEntityObject aContent)
	{
		List<ContentEntityObject> contents = aUser == null ? null : favourites.get(aUser.getName());
		return contents != null && aContent != null && contents.contains(aContent.getLatestVersion());
	}

	/** The user's favourites, newest first; none for an anonymous user. */
	public synchronized List<ContentEntityObject> getFavourites(User aUser)
	{
		List<ContentEntityObject> contents = aUser == null ? null : favourites.get(aUser.getName());
		return contents == null ? new ArrayList<ContentEntityObject>() : new ArrayList<ContentEntityObject>(contents);
	}
}
