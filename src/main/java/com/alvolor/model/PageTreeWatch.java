/*
 * Lets a user watch a whole page tree by storing the ids of watched root pages as one joined
 * string in the user's personal-information text property. Starting or stopping a watch reads that
 * list, adds or removes one id, and writes the full list back. isWatchingPageTree only checks
 * whether a page's id is in the list. The notify overloads wrap page, comment and attachment
 * events in PageTreeWatchNotification objects and ask each one to notify its watchers.
 */
package com.alvolor.model;

import com.atlassian.confluence.event.events.content.attachment.AttachmentEvent;
import com.atlassian.confluence.event.events.content.comment.CommentEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.user.User;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;

import java.util.Iterator;
import java.util.List;

/*
 * PageTreeWatch
 */
public class PageTreeWatch {

	// fields
	public static final String WATCH_PAGE_TREE_KEY = "com.alvolor.watch.page.tree";

	/*
	 * Watch tests
	 */
	public static boolean isWatchingPageTree(String username,
			AbstractPage aPage) {

		return isWatchingPageTree(Zen.getUser(username), aPage);

	}

	public static boolean isWatchingPageTree(User aUser, AbstractPage aPage) {

		// Only the page's own id is checked, so a page counts as watched only when it is itself a
		// stored root, not when an ancestor is.
		return aPage != null
				&& pageTreeRootIds(aUser).contains(aPage.getIdAsString());

	}

	/*
	 * notify methods
	 */
	public static void notify(AttachmentEvent event,
			List<Attachment> attachments) {

		// Attachments on content that is not a Page are skipped. Otherwise each attachment gets
		// its own notification.
		if (!(event.getContent() instanceof Page))
			return;

		for (Iterator iterator = attachments.iterator(); iterator.hasNext();) {

			Attachment attachment = (Attachment) iterator.next();

			PageTreeWatchNotification notification = new PageTreeWatchNotification(
					event, attachment);

			notification.notifyWatchers();

		}

	}

	public static void notify(CommentEvent event, Comment comment) {

		// A comment is processed only when Zen.getPage resolves it to a Page.
		if (!(Zen.getPage(comment) instanceof Page))
			return;

		PageTreeWatchNotification notification = new PageTreeWatchNotification(
				event, comment);

		notification.notifyWatchers();

	}

	public static void notify(PageEvent event, Page page) {

		PageTreeWatchNotification notification = new PageTreeWatchNotification(
				event, page);

		notification.notifyWatchers();

	}

	/*
	 * Getting watch details
	 */
	public static List<String> pageTreeRootIds(User aUser) {

		return ZenString.split(Zen.getPersonalInformationTextProperty(aUser,
				WATCH_PAGE_TREE_KEY));

	}

	/*
	 * set watches
	 */
	protected static void savePageTreeWatches(List<String> idList, User aUser) {

		Zen.setPersonalInformationTextProperty(aUser, WATCH_PAGE_TREE_KEY,
				new ZenList(idList).join());

	}

	public static void startWatchingPageTree(User aUser, AbstractPage aPage) {

		List<String> ids = pageTreeRootIds(aUser);

		// The contains check keeps each id stored at most once. The list is saved even when
		// nothing changed.
		if (!ids.contains(aPage.getIdAsString()))
			ids.add(aPage.getIdAsString());

		savePageTreeWatches(ids, aUser);

	}

	public static void stopWatchingPageTree(User aUser, AbstractPage aPage) {

		List<String> ids = pageTreeRootIds(aUser);

		// List.remove(Object) deletes only the first matching id, which is enough because start
		// never stores duplicates.
		if (ids.contains(aPage.getIdAsString()))
			ids.remove(aPage.getIdAsString());

		savePageTreeWatches(ids, aUser);

	}

}
