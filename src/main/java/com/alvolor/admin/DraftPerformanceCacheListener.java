/*
 * Listens for page and blog post events and clears cached draft and theme-settings data for the
 * affected content. handleEvent takes the page from the object the event carries or, for async
 * page events that carry only an ID, looks the ID up through Zen. It then resets ZenDraftHandler's
 * draft cache and ThemeSettingsCache for that page, but only when Zen.isZen accepts it.
 */
package com.alvolor.admin;

import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRestoreEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostTrashedEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.content.page.async.PageCreatedEvent;
import com.atlassian.confluence.event.events.content.page.async.PageEditedEvent;
import com.atlassian.confluence.event.events.content.page.async.PageMovedEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.event.Event;
import com.atlassian.event.EventListener;
import com.alvolor.core.Zen;
import com.alvolor.drafts.ZenDraftHandler;
import com.alvolor.theme.settings.ThemeSettingsCache;

public class DraftPerformanceCacheListener implements EventListener {
	/**
	 * Event types this listener is registered for; the async PageTrashedEvent is written out in
	 * full because its simple name clashes with the imported synchronous PageTrashedEvent.
	 */
	protected static Class[] HANDLED_EVENTS = {PageCreateEvent.class,
		PageUpdateEvent.class,
		PageMoveEvent.class,
		PageRestoreEvent.class,
		PageTrashedEvent.class,
		PageCreatedEvent.class,
		PageEditedEvent.class,
		PageMovedEvent.class,
		com.atlassian.confluence.event.events.content.page.async.PageTrashedEvent.class,
		BlogPostCreateEvent.class,
		BlogPostUpdateEvent.class,
		BlogPostRestoreEvent.class,
		BlogPostTrashedEvent.class};

	public Class[] getHandledEventClasses() {
		return HANDLED_EVENTS;
	}

	public void handleEvent(Event anEvent) {
		AbstractPage abstractPage = null;
		// The ID comes from whichever of the three event families the event belongs to. It stays
		// null for any other event, which then leads to no reset.
		Long pageId = null;
		if (anEvent instanceof PageEvent)
			pageId = ((PageEvent)anEvent).getPage().getId();
		else if (anEvent instanceof BlogPostEvent)
			pageId = ((BlogPostEvent)anEvent).getBlogPost().getId();
		else if (anEvent instanceof com.atlassian.confluence.event.events.content.page.async.PageEvent)
			pageId = ((com.atlassian.confluence.event.events.content.page.async.PageEvent)anEvent).getPageId();

		// Look up page by ID
		if (pageId != null) {
			abstractPage = Zen.getPageOrBlogPost(pageId);
		}
		
		// Check page passed in event if available
		if (anEvent instanceof PageEvent)
			abstractPage = ((PageEvent)anEvent).getPage();
		// When a synchronous page or blog post event matches, its carried object replaces the one
		// just looked up. So the ID lookup decides the result only for async page events.
		if (anEvent instanceof BlogPostEvent)
			abstractPage = ((BlogPostEvent)anEvent).getBlogPost();
		
		// Nothing is reset when no page was found or when Zen.isZen does not accept the content.
		if(abstractPage != null
		   && Zen.isZen(abstractPage))
		{
			ZenDraftHandler.getHandler().resetDraftCache(abstractPage);
			ThemeSettingsCache.resetSettingsCache(abstractPage);
		}
	}
}
