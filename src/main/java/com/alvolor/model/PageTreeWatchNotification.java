/*
 * Builds and sends email notifications for page, comment and attachment events to users who watch
 * a page tree containing the changed page. Each constructor records the event and the affected
 * page, then fills a NotificationData with Velocity context entries, a subject template and a
 * template name chosen by the event kind. notifyWatchers checks shouldNotify, and
 * sendPageNotifications then gathers tree watchers from the page's ancestors. sendNotifications
 * sends to each receiver at most once, and sendNotification renders the subject for that recipient
 * and queues the mail task. A constructor must set page, contentEvent and notificationData before
 * any other method runs.
 */
package com.alvolor.model;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DataSourceFactory;
import com.atlassian.confluence.diff.DiffException;
import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentCreateEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentRemoveEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentUpdateEvent;
import com.atlassian.confluence.event.events.content.comment.CommentCreateEvent;
import com.atlassian.confluence.event.events.content.comment.CommentEvent;
import com.atlassian.confluence.event.events.content.comment.CommentRemoveEvent;
import com.atlassian.confluence.event.events.content.comment.CommentUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.mail.notification.ConversionContextCreator;
import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.mail.notification.listeners.NotificationData;
import com.atlassian.confluence.mail.template.PreRenderedMailNotificationQueueItem;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.mail.queue.MailQueueItem;
import com.atlassian.renderer.RenderContext;
import com.atlassian.user.User;
import com.alvolor.core.Zen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PageTreeWatchNotification {
	
    /**
     * Pairs the content with the user Zen finds as the trigger of the event, and with the flag
     * from Zen.notifyUserOnOwnActions for that user.
     */
    public static NotificationData notificationDataForEvent(ConfluenceEvent event, ConfluenceEntityObject content) {
    	final User user = Zen.userWhoTriggeredEvent(event, content);
	    return new NotificationData(user, Zen.notifyUserOnOwnActions(user), content);
    }
    
	protected NotificationData notificationData;
	protected ContentEvent contentEvent;
	/**
	 * Page whose tree watchers are notified: the event's content for attachments, the comment's
	 * page for comments, or the given page.
	 */
	protected AbstractPage page;
	protected DataSourceFactory dataSourceFactory;
	
    /**
     * Casts the event content to Page, so the attachment's container becomes the notified page.
     */
    public PageTreeWatchNotification(AttachmentEvent event, Attachment attachment) {
        setPage((Page) event.getContent());
        setContentEvent(event);
        setNotificationData(notificationDataForEvent(getContentEvent(), getPage()));

        getNotificationData().addToContext("page", getPage());
        getNotificationData().addToContext("attachment", attachment);
        getNotificationData().addToContext("space", getSpace());
        getNotificationData().setSubject("$space.name > $page.title");
        
        // Creation and update share the added template, and only a removal adds the remover to the
        // context; any other attachment event leaves no template name set.
        if(isCreateEvent() || isUpdateEvent()){
			getNotificationData().setTemplateName("attachment-added-notification.vm");
		} else if(isRemoveEvent()){
			getNotificationData().setTemplateName("attachment-removed-notification.vm");
			getNotificationData().addToContext("remover", ((AttachmentRemoveEvent) event).getOriginatingUser());
		}
    }
    
    public PageTreeWatchNotification(CommentEvent event, Comment comment) {
        setPage(Zen.getPage(comment));
        setContentEvent(event);

        // Built from the comment rather than the page, so the triggering user is looked up against
        // the comment.
        setNotificationData(notificationDataForEvent(getContentEvent(), comment));

        getNotificationData().addToContext("page", getPage());
        getNotificationData().addToContext("comment", comment);
        // Starts as the page; the update branch replaces it with the comment, so the diff in
        // sendNotification compares the old and new comment.
        getNotificationData().addToContext("content", getPage());
        getNotificationData().addToContext("contentType", "page");
        getNotificationData().addToContext("space", getSpace());
        getNotificationData().setSubject("$space.name > $page.title");
        
        if (isCreateEvent()){
			getNotificationData().addToContext("parentComment", comment.getParent());
			getNotificationData().setTemplateName("comment-added-notification.vm");
		} else if(isRemoveEvent()){
			getNotificationData().setTemplateName("comment-removed-notification.vm");
			getNotificationData().addToContext("remover", ((CommentRemoveEvent) event).getOriginatingUser());
		} else if(isUpdateEvent()){
			getNotificationData().setTemplateName("comment-edited-notification.vm");
			getNotificationData().addToContext("content", comment);
			getNotificationData().addToContext("originalContent", ((CommentUpdateEvent) event).getOriginalComment());
		}
    }
    
    /**
     * Only a PageTrashedEvent counts as removal for pages, and a PageMoveEvent is matched before
     * the update branch.
     */
    public PageTreeWatchNotification(PageEvent event, Page page) {
        setPage(page);
        setContentEvent(event);
        setNotificationData(notificationDataForEvent(getContentEvent(), getPage()));

        getNotificationData().addToContext("content", getPage());
        getNotificationData().addToContext("contentType", "page");
        getNotificationData().addToContext("space", getSpace());
        // Uses $content.title because this constructor adds no "page" entry to the context.
        getNotificationData().setSubject("$space.name > $content.title");
        
        if (isCreateEvent()){
            getNotificationData().setTemplateName("page-added-notification.vm");
		} else if(isRemoveEvent()){
		    getNotificationData().setTemplateName("page-removed-notification.vm");
			getNotificationData().addToContext("trasher", ((PageTrashedEvent) getContentEvent()).getOriginatingUser());
		} else if(isMoveEvent()){
            getNotificationData().setTemplateName("page-moved-notification.vm");
			// Moved children are listed only when the event reports them, and the list is cast to
			// Serializable to go into the context.
			PageMoveEvent pageMoveEvent = (PageMoveEvent) contentEvent;
            getNotificationData().addToContext("oldSpace", pageMoveEvent.getOldSpace());
            getNotificationData().addToContext("oldParentPage", pageMoveEvent.getOldParentPage());
            if(pageMoveEvent.hasMovedChildren()){
                getNotificationData().addToContext("movedChildPages", (Serializable) Zen.getChildren(page));
            }
		} else if (isUpdateEvent()){
            PageUpdateEvent pageUpdateEvent = (PageUpdateEvent) getContentEvent();
            notificationData.addToContext("originalContent", pageUpdateEvent.getOriginalPage());
            notificationData.setTemplateName("page-edited-notification.vm");
		}

    }
    
    /**
     * Builds a queue item from the template file, the rendered subject and the context.
     */
    protected MailQueueItem createNotificationTask(User toUser, String renderedSubject, Map contextMap){
		return PreRenderedMailNotificationQueueItem.createFromTemplateFile(toUser, getNotificationData().getTemplateName(), renderedSubject, contextMap);
	}
    
	protected ContentEvent getContentEvent() {
		return contentEvent;
	}

    /**
     * Returns null when no page is set; otherwise it wraps the page's render context with the
     * output type set to "email".
     */
    protected ConversionContext getConversionContext(){
        if (getPage() == null)
            return null;

        RenderContext context = getPage().toPageContext();
        context.setOutputType("email");

        return new DefaultConversionContext(context);
    }
   
    public DataSourceFactory getDataSourceFactory() {
        return this.dataSourceFactory;
    }
    
	protected NotificationData getNotificationData() {
		return notificationData;
	}
	
	protected AbstractPage getPage() {
		return page;
	}

	protected Space getSpace(){
		return Zen.getSpace(getPage());
	}
    
    /**
     * The recipient must exist, be active and have VIEW permission on the changed page with no
     * exemptions.
     */
    protected boolean isAuthorized(Notification notification, User aUser) {
        return aUser != null && !Zen.isDeactivated(aUser) && Zen.hasPermissionNoExemptions(aUser, Permission.VIEW, getPage());
    }
    
	/**
	 * Each is* check tests the event's runtime type, so one event can match several checks only if
	 * its class extends more than one of these types.
	 */
	protected boolean isCreateEvent() {
		return getContentEvent() instanceof PageCreateEvent
			|| getContentEvent() instanceof CommentCreateEvent
			|| getContentEvent() instanceof AttachmentCreateEvent;
	}

    /**
     * Only page edits can be minor; comment and attachment updates never count as minor.
     */
    protected boolean isMinorEdit() {
        return isUpdateEvent()
        	&& getContentEvent() instanceof PageUpdateEvent
        	&& ((PageUpdateEvent) getContentEvent()).isMinorEdit();
    }
    
    protected boolean isMoveEvent() {
        return getContentEvent() instanceof PageMoveEvent;
    }
    
    protected boolean isRemoveEvent(){
        return getContentEvent() instanceof PageTrashedEvent
        	|| getContentEvent() instanceof CommentRemoveEvent
        	|| getContentEvent() instanceof AttachmentRemoveEvent;
    }

    protected boolean isUpdateEvent() {
        return getContentEvent() instanceof PageUpdateEvent
        	|| getContentEvent() instanceof CommentUpdateEvent
        	|| getContentEvent() instanceof AttachmentUpdateEvent;
    }
   
    protected boolean movedBecauseParentMoved() {
        return isMoveEvent() && ((PageMoveEvent) getContentEvent()).isMovedBecauseOfParent();
    }

    /**
     * Does nothing for minor edits or for events outside the create, update, move and remove
     * types.
     */
    public void notifyWatchers() {
        if (!shouldNotify())
            return;
        
        sendPageNotifications();
    }

    /**
     * Works out context and subject for one recipient while the thread runs as that recipient, and
     * restores the request user in the finally block.
     */
    protected void sendNotification(Notification notification) {
        final User requestUser = Zen.getUser();
        
        try {
        	ConfluenceUser toUser = notification.getReceiver();
            
            // Skips recipients who fail the authorization check and those Zen reports as already
            // watching the page itself.
            if (!isAuthorized(notification, toUser) || Zen.isWatching(toUser, getPage())) {
				return;
			}
            
            // Runs the rendering below as the recipient, so permission-aware rendering sees that
            // user.
            AuthenticatedUserThreadLocal.setUser(toUser);
            
            ConfluenceUserPreferences userPreferences = Zen.confluenceUserPreferences(toUser);
            // Cloned for each recipient, so per-recipient entries do not leak into the shared
            // NotificationData.
            Map<String, Object> notificationContext = (Map<String, Object>) getNotificationData().cloneContextForRecipient(toUser);

            Map<String, Object> context = MacroUtils.defaultVelocityContext();
            context.putAll(notificationContext);
            context.put("remoteUser", toUser);
            context.put("webResourceManager", Zen.getWebResourceManager());
            context.put("dateFormatter", Zen.getUserDateFormatter(toUser));
            context.put("viewRenderer", Zen.getViewRenderer());
            context.put("conversionContext", getConversionContext());

        	context.put("conversionContextCreator", new ConversionContextCreator());

        	I18NBean userI18NBean = Zen.getI18n(toUser);
            context.put("i18n", userI18NBean);
            context.put("i18nBean", userI18NBean);
            
            // The subject is itself a Velocity template, so with space "Docs" and page "Intro" the
            // page subject "$space.name > $content.title" renders as "Docs > Intro".
            String renderedSubject = VelocityUtils.getRenderedContent(getNotificationData().getSubject(), context);

            // A recipient with a blank email gets no mail, although the subject has already been
            // rendered.
            if (StringUtils.isBlank(toUser.getEmail())) {
                return;
            }
            
            final String templateName = getNotificationData().getTemplateName();

            // Only edit templates carry originalContent and content, which the diff below needs.
            if ("page-edited-notification.vm".equals(templateName) || "comment-edited-notification.vm".equals(templateName)){
                boolean showDiffs = userPreferences.isShowDifferencesInNotificationEmails();
                boolean showFullContent = userPreferences.isShowDifferencesInNotificationEmails();
                context.put("showDiffs", showDiffs);
                context.put("showFullContent", showFullContent);

                // A failed diff is logged and the mail is still queued, just without diffHtml.
                if (showDiffs) {
                    ContentEntityObject originalContent = (ContentEntityObject) notificationContext.get("originalContent");
                    ContentEntityObject content = (ContentEntityObject) notificationContext.get("content");
                    try {
                        context.put("diffHtml", Zen.getHtmlDiffer().diff(originalContent, content));
                    } catch (DiffException e) {
                    	Zen.logError("Send Notification: Error determining diff for: " + content + ". Diff will be omitted from the notification email.", e);
                    }
                }
            }

            // Each link is a pair of an action path and an i18n key for its label.
            List<List<String>> subscriptionLinks = new ArrayList<List<String>>();
            List<String> manageLink = new ArrayList<String>();
            manageLink.add("/users/editmyemailsettings.action");
            manageLink.add("email.notification.manage.notifications");

            subscriptionLinks.add(manageLink);
            context.put("subscriptionLinks", subscriptionLinks);

            // Queued on the "mail" task queue rather than sent here.
            Zen.getTaskManager().addTask("mail", createNotificationTask(toUser, renderedSubject, context));
        } catch (RuntimeException t) {
            Zen.logError("Error sending notification", t);
        } finally {
            AuthenticatedUserThreadLocal.setUser(requestUser);
        }
    }

    /**
     * Marks each receiver as done after the call even when sendNotification skipped them. If a
     * user watches two ancestors and appears twice in the list, the first entry is handled and the
     * second is skipped.
     */
    @SuppressWarnings("unchecked")
	protected void sendNotifications(List<Notification> notifications) {
    	for (Notification notification : notifications) {
    		if (getNotificationData().doNotNotifyAgain(notification.getReceiver().getName()))
    			continue;
			sendNotification(notification);
			getNotificationData().addDoNotNotifyAgain(notification.getReceiver().getName());
		}
    }
    
    protected void sendPageNotifications() {
        List<Notification> notifications = new ArrayList<Notification>();
        List<AbstractPage> pagesToCheck = new ArrayList<AbstractPage>();
        
        // Pages notify the watchers of their ancestors. Other page kinds, such as blog posts,
        // notify only the watchers of the page itself.
        if(Zen.isPage(getPage())){
        	pagesToCheck.addAll(Zen.getAncestors((Page) getPage()));
		} else {
			pagesToCheck.add(getPage());
		}
        
        for (AbstractPage page : pagesToCheck) {
        	for(Notification notification : Zen.getNotificationManager().getNotificationsByContent(page)) {
                // Keeps only those of the page's notifications whose receiver PageTreeWatch
                // confirms as watching the tree from that page.
                if (PageTreeWatch.isWatchingPageTree(notification.getReceiver().getName(), page)) {
                    notifications.add(notification);
                }
            }	
		}
        
        sendNotifications(notifications);
    }
    
	protected void setContentEvent(ContentEvent contentEvent) {
		this.contentEvent = contentEvent;
	}
	
    public void setDataSourceFactory(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
    
	protected void setNotificationData(NotificationData notificationData) {
		this.notificationData = notificationData;
	}
	
	protected void setPage(AbstractPage page) {
		this.page = page;
	}
	
    protected boolean shouldNotify() {
        if(isMinorEdit()){
			return false;
		}
        
        return isCreateEvent() 
        	|| isUpdateEvent()
        	|| isMoveEvent()
        	|| isRemoveEvent();
    }
    
}
