/*
 * Extends page watching to a whole page tree. startWatching makes sure an ordinary watch exists on
 * the page and then records a tree watch for the current user. stopWatching removes the ordinary
 * watch and then the tree watch.
 */
package com.alvolor.actions;

import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.mail.notification.actions.PageNotificationAction;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;
import com.alvolor.model.PageTreeWatch;

public class PageTreeNotificationAction extends PageNotificationAction {
	public String startWatching() {
		AbstractPage page = this.getPage();
		Notification notification = Zen.watchNotification(page);
		// With no existing watch, the standard watch is created and then read again; a non-success
		// result ends here without adding a tree watch.
		if (notification == null) {
            final String result = super.startWatching();
            if (result != SUCCESS) return result;
            notification = Zen.watchNotification(page);
		}
		// The tree watch is added only when a page watch now exists.
		if (notification != null) {
		  PageTreeWatch.startWatchingPageTree(Zen.getUser(), this.getPage());
		}
		return SUCCESS;
	}

    public String stopWatching() {
	    final String result = super.stopWatching();
	    if (result != SUCCESS) return result;
	    PageTreeWatch.stopWatchingPageTree(Zen.getUser(), this.getPage());
	    return SUCCESS;
    }

    public AbstractPage getPage() {
		// Resolves the entity id to either a page or a blog post.
		return Zen.getPageOrBlogPost(getEntityId());
	}
}
