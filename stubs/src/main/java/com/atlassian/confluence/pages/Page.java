package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Confluence's page: an AbstractPage in a tree of parents and children.
 */
public class Page extends AbstractPage
{
	public static final String CONTENT_TYPE = "page";

	/** Siblings' order: by position, pages without one last, then by title. */
	static final Comparator<Page> SIBLING_ORDER = new Comparator<Page>()
	{
		public int compare(Page a, Page b)
		{
			int pa = a.getPosition() == null ? Integer.MAX_VALUE : a.getPosition();
			int pb = b.getPosition() == null ? Integer.MAX_VALUE : b.getPosition();
			if (pa != pb)
				return pa < pb ? -1 : 1;
			return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
		}
	};

	private Page parent;
	private List<Page> children = new ArrayList<Page>();
	private Integer position;

	@Override
	public String getType()
	{
		return CONTENT_TYPE;
	}

	public Page getParent()
	{
		return parent;
	}

	public void setParent(Page aParent)
	{
		parent = aParent;
	}

	public List<Page> getChildren()
	{
		return children;
	}

	public void addChild(Page aChild)
	{
		if (!children.contains(aChild))
			children.add(aChild);
		aChild.setParent(this);
	}

	public void removeChild(Page aChild)
	{
		children.remove(aChild);
	}

	public boolean hasChildren()
	{
		return !getSortedChildren().isEmpty();
	}

	public Integer getPosition()
	{
		return position;
	}

	public void setPosition(Integer aPosition)
	{
		position = aPosition;
	}

	/** The children that are not in the trash, by position and then by title. */
	public List<Page> getSortedChildren()
	{
		List<Page> sorted = new ArrayList<Page>();
		for (Page child : children)
			if (!child.isDeleted())
				sorted.add(child);
		Collections.sort(sorted, SIBLING_ORDER);
		return sorted;
	}

	/** The ancestors from the top of the tree down to the parent. */
	public List<Page> getAncestors()
	{
		List<Page> ancestors = new ArrayList<Page>();
		for (Page p = parent; p != null; p = p.getParent())
			ancestors.add(0, p);
		return ancestors;
	}

	public boolean isHomePage()
	{
		return getSpace() != null && getSpace().getHomePage() == getLatestVersion();
	}

	@Override
	public Page getLatestVersion()
	{
		return (Page) super.getLatestVersion();
	}

	@Override
	public Object clone()
	{
		Page copy = (Page) super.clone();
		copy.children = new ArrayList<Page>(children);
		return copy;
	}
}
