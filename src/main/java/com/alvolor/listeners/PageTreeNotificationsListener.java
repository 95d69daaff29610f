/*
 * Subscribes to attachment, comment and page events and passes each event, together with the
 * content it concerns, to PageTreeWatch.notify. The instance registers itself with the event
 * publisher in its constructor. It unregisters when the container calls destroy, so it receives
 * events only between construction and disposal.
 */
package com.alvolor.listeners;

import com.atlassian.confluence.event.events.content.attachment.AttachmentEvent;
import com.atlassian.confluence.event.events.content.comment.CommentEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.alvolor.model.PageTreeWatch;

import org.springframework.beans.factory.DisposableBean;

public class PageTreeNotificationsListener implements DisposableBean {

    protected EventPublisher eventPublisher;

    public PageTreeNotificationsListener(EventPublisher aEventPublisher) {
        setEventPublisher(aEventPublisher);
        // The field is set before registering because destroy later unregisters through the same
        // stored publisher.
        getEventPublisher().register(this);
    }

    @EventListener
    public void attachmentEvent(AttachmentEvent event) {
        // Attachment events pass the event's whole attachment collection rather than a single
        // item.
        PageTreeWatch.notify(event, event.getAttachments());
    }

    @EventListener
    public void commentEvent(CommentEvent event) {
        PageTreeWatch.notify(event, event.getComment());
    }

    @EventListener
    public void pageEvent(PageEvent event) {
        PageTreeWatch.notify(event, event.getPage());
    }

    @Override
    public void destroy() throws Exception {
        getEventPublisher().unregister(this);
    }

    protected EventPublisher getEventPublisher() {
        return eventPublisher;
    }

    protected void setEventPublisher(EventPublisher aEventPublisher) {
        eventPublisher = aEventPublisher;
    }
}
