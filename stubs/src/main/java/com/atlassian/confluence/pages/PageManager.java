package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostTrashedEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.content.page.async.PageCreatedEvent;
import com.atlassian.confluence.event.events.content.page.async.PageEditedEvent;
import com.atlassian.confluence.event.events.content.page.async.PageMovedEvent;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.event.api.EventPublisher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Confluence's page manager (bean "pageManager"): finds, saves, versions, renames,
 * moves and trashes pages and blog posts, publishing the matching events.
 */
public class PageManager
{
	private ContentEntityManager contentEntityManager;
	private EventPublisher eventPublisher;

	public void setContentEntityManager(ContentEntityManager aManager)
	{
		contentEntityManager = aManager;
	}

	public void setEventPublisher(EventPublisher aPublisher)
	{
		eventPublisher = aPublisher;
	}

	/** The page or blog post of that id (current or old version, trashed or not), or null. */
	public AbstractPage getAbstractPage(long anId)
	{
		ContentEntityObject content = contentEntityManager.getById(anId);
		return content instanceof AbstractPage ? (AbstractPage) content : null;
	}

	public Page getPage(long anId)
	{
		AbstractPage page = getAbstractPage(anId);
		return page instanceof Page ? (Page) page : null;
	}

	public BlogPost getBlogPost(long anId)
	{
		AbstractPage page = getAbstractPage(anId);
		return page instanceof BlogPost ? (BlogPost) page : null;
	}

	/** The current page of that title (ignoring case) in the space, not in the trash; or null. */
	public Page getPage(String aSpaceKey, String aTitle)
	{
		for (Page page : contentEntityManager.getAll(Page.class))
			if (!page.isDeleted() && aTitle != null && aTitle.equalsIgnoreCase(page.getTitle()) && aSpaceKey != null
					&& aSpaceKey.equals(page.getSpaceKey()))
				return page;
		return null;
	}

	/** The current blog post of that title (ignoring case) in the space, posted on that day; or null. */
	public BlogPost getBlogPost(String aSpaceKey, String aTitle, Calendar aDay)
	{
		for (BlogPost post : getBlogPosts(aSpaceKey, aDay, Calendar.DATE))
			if (aTitle != null && aTitle.equalsIgnoreCase(post.getTitle()))
				return post;
		return null;
	}

	/** The pages of the space; currentOnly leaves out those in the trash. */
	public List<Page> getPages(Space aSpace, boolean currentOnly)
	{
		List<Page> pages = new ArrayList<Page>();
		for (Page page : contentEntityManager.getAll(Page.class))
			if (inSpace(page, aSpace) && !(currentOnly && page.isDeleted()))
				pages.add(page);
		return pages;
	}

	/** The blog posts of the space; currentOnly leaves out those in the trash. */
	public List<BlogPost> getBlogPosts(Space aSpace, boolean currentOnly)
	{
		List<BlogPost> posts = new ArrayList<BlogPost>();
		for (BlogPost post : contentEntityManager.getAll(BlogPost.class))
			if (inSpace(post, aSpace) && !(currentOnly && post.isDeleted()))
				posts.add(post);
		return posts;
	}

	/**
	 * The blog posts of the space, not in the trash, posted in the same period as the date (the
	 * period a Calendar field: YEAR, MONTH or DATE); newest first.
	 */
	public List<BlogPost> getBlogPosts(String aSpaceKey, Calendar aDate, int aPeriod)
	{
		List<BlogPost> posts = new ArrayList<BlogPost>();
		Calendar posted = Calendar.getInstance();
		for (BlogPost post : contentEntityManager.getAll(BlogPost.class))
		{
			if (post.isDeleted() || aSpaceKey == null || !aSpaceKey.equals(post.getSpaceKey()))
				continue;
			posted.setTime(post.getPostingDate());
			boolean same = posted.get(Calendar.YEAR) == aDate.get(Calendar.YEAR);
			if (aPeriod == Calendar.MONTH || aPeriod == Calendar.DATE)
				same = same && posted.get(Calendar.MONTH) == aDate.get(Calendar.MONTH);
			if (aPeriod == Calendar.DATE)
				same = same && posted.get(Calendar.DAY_OF_MONTH) == aDate.get(Calendar.DAY_OF_MONTH);
			if (same)
				posts.add(post);
		}
		Collections.sort(posts, new Comparator<BlogPost>()
		{
			public int compare(BlogPost a, BlogPost b)
			{
				return b.getPostingDate().compareTo(a.getPostingDate());
			}
		});
		return posts;
	}

	/** The pages of the space that have no parent, not in the trash, by position and title. */
	public List<Page> getTopLevelPages(Space aSpace)
	{
		List<Page> top = new ArrayList<Page>();
		for (Page page : getPages(aSpace, true))
			if (page.getParent() == null)
				top.add(page);
		Collections.sort(top, Page.SIBLING_ORDER);
		return top;
	}

	/** The version of that number of the content, or null. */
	public ContentEntityObject getOtherVersion(ContentEntityObject aContent, int aVersion)
	{
		return contentEntityManager.getOtherVersion(aContent, aVersion);
	}

	/**
	 * Stores the content. A first save stores it (and adds a page to its parent's children);
	 * a later save with the original, a clone taken before the change, keeps the original as an
	 * old version and raises the version number. Publishes the create or update event of a page
	 * or blog post unless the save context suppresses events.
	 */
	public void saveContentEntity(ContentEntityObject aContent, ContentEntityObject anOriginal, SaveContext aContext)
	{
		boolean isNew = contentEntityManager.getById(aContent.getId()) != aContent;
		if (isNew && aContent instanceof Page && ((Page) aContent).getParent() != null)
			((Page) aContent).getParent().addChild((Page) aContent);
		contentEntityManager.saveContentEntity(aContent, anOriginal, aContext);
		if (aContext != null && aContext.isSuppressEvents())
			return;
		if (aContent instanceof Page)
		{
			Page page = (Page) aContent;
			if (isNew)
			{
				eventPublisher.publish(new PageCreateEvent(this, page));
				eventPublisher.publish(new PageCreatedEvent(page.getId()));
			}
			else
			{
				eventPublisher.publish(new PageUpdateEvent(this, page, (AbstractPage) anOriginal, aContext != null && aContext.isMinorEdit()));
				eventPublisher.publish(new PageEditedEvent(page.getId()));
			}
		}
		else if (aContent instanceof BlogPost)
		{
			BlogPost post = (BlogPost) aContent;
			eventPublisher.publish(isNew ? new BlogPostCreateEvent(this, post) : new BlogPostUpdateEvent(this, post));
		}
	}

	/** Saves the page or blog post under a new title, as a new version. */
	public void renamePage(AbstractPage aPage, String aTitle)
	{
		if (aTitle == null || aTitle.equals(aPage.getTitle()))
			return;
		AbstractPage original = (AbstractPage) aPage.clone();
		aPage.setTitle(aTitle);
		saveContentEntity(aPage, original, new DefaultSaveContext());
	}

	/**
	 * Moves the page, with its children, under another parent (null: to the top of its space).
	 * A parent in another space takes the page and its descendants to that space; each
	 * descendant then gets a move event of its own.
	 */
	public void movePage(Page aPage, Page aNewParent)
	{
		Space oldSpace = aPage.getSpace();
		Page oldParent = aPage.getParent();
		if (oldParent != null)
			oldParent.removeChild(aPage);
		if (aNewParent != null)
			aNewParent.addChild(aPage);
		else
			aPage.setParent(null);
		Space newSpace = aNewParent == null ? oldSpace : aNewParent.getSpace();
		List<Page> descendants = new ArrayList<Page>();
		if (newSpace != oldSpace)
			collectDescendants(aPage, descendants);
		aPage.setSpace(newSpace);
		for (Page descendant : descendants)
			descendant.setSpace(newSpace);
		eventPublisher.publish(new PageMoveEvent(this, aPage, oldSpace, oldParent, aPage.hasChildren(), false));
		eventPublisher.publish(new PageMovedEvent(aPage.getId()));
		for (Page descendant : descendants)
		{
			eventPublisher.publish(new PageMoveEvent(this, descendant, oldSpace, descendant.getParent(), descendant.hasChildren(), true));
			eventPublisher.publish(new PageMovedEvent(descendant.getId()));
		}
	}

	private void collectDescendants(Page aPage, List<Page> theDescendants)
	{
		for (Page child : aPage.getSortedChildren())
		{
			theDescendants.add(child);
			collectDescendants(child, theDescendants);
		}
	}

	/**
	 * Moves the page or blog post to the trash. The children of a trashed page move up to its
	 * parent (or the top of the space).
	 */
	public void trashPage(AbstractPage aPage)
	{
		aPage.trash();
		if (aPage instanceof Page)
		{
			Page page = (Page) aPage;
			for (Page child : page.getSortedChildren())
			{
				page.removeChild(child);
				if (page.getParent() != null)
					page.getParent().addChild(child);
				else
					child.setParent(null);
			}
			eventPublisher.publish(new PageTrashedEvent(this, page));
			eventPublisher.publish(new com.atlassian.confluence.event.events.content.page.async.PageTrashedEvent(page.getId()));
		}
		else if (aPage instanceof BlogPost)
			eventPublisher.publish(new BlogPostTrashedEvent(this, (BlogPost) aPage));
	}

	/** Removes the content for good, with its old versions, from its parent and from the store. */
	public void removeContentEntity(ContentEntityObject aContent)
	{
		if (aContent instanceof Page && ((Page) aContent).getParent() != null)
			((Page) aContent).getParent().removeChild((Page) aContent);
		contentEntityManager.removeContentEntity(aContent);
	}

	private static boolean inSpace(AbstractPage aPage, Space aSpace)
	{
		return aSpace != null && aSpace.getKey() != null && aSpace.getKey().equals(aPage.getSpaceKey());
	}
}
