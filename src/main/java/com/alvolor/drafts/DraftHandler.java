/*
 * Declares the draft operations a page editor relies on: creating and discarding drafts for
 * existing and new pages, listing and looking them up by page or id, publishing them, and choosing
 * which version of a page a user should see. Implementations may keep no drafts at all, answering
 * with null or empty lists and saving straight to the page.
 */
package com.alvolor.drafts;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;

import java.util.Date;
import java.util.List;

/**
 * DraftHandler implements methods of draft management
 *
 */
public interface DraftHandler
 {
	boolean canMergeDraft(final AbstractPage page);

	public Draft createDraft(final AbstractPage abstractPage) throws Exception;

	public Draft createDraft(final AbstractPage page, final String bodyContent, final String comment, final boolean notifyWatchers) throws Exception;

	/**
	 * originalVersion is the page version the edit started from; the four-argument form passes the
	 * version the existing draft began from, or the current version when there is no draft.
	 */
	public Draft createDraft(final AbstractPage page, final String bodyContent, final String comment, final boolean notifyWatchers, int originalVersion) throws Exception;

	public void discardCreatePageDraft(final String contentType, final String spaceKey);
	
	public void discardDraft(final AbstractPage abstractPage);

	/**
	 * In the shown implementations, the id forms load the page through Zen.getPageOrBlogPost and
	 * then call the page form.
	 */
	public void discardDraft(final long pageId);

	public boolean draftForUserIsOutOfDate(final AbstractPage page);

	public List<Draft> getAllDraftsForSpace(final String spaceKey);

	public Draft getCreatePageDraft(final String contentType, final String spaceKey);

	public Draft getDraft(final AbstractPage abstractPage);

	public Draft getDraftBypassingCache(final AbstractPage abstractPage);

	public Draft getDraft(final long pageId);

	public Draft getDraftBypassingCache(final long pageId);

	public List<Draft> getDrafts();

	public List<Draft> getDrafts(final AbstractPage abstractPage);

	public List<Draft> getDraftsByOtherUsers(final AbstractPage abstractPage);

	public List<Draft> getDraftsByOtherUsers(final long pageId);

	public String getDraftUsername(final AbstractPage page);

	/**
	 * AdhocWorkflowsDraftsHandler may return null here when the page carries no final approval id,
	 * or the page itself when no approval entry matches.
	 */
	public ContentEntityObject getPublishedVersion(AbstractPage abstractPage);
	
	/**
	 * Returns the page itself unless the handler hides a draft from this user, in which case it
	 * defers to getPublishedVersion.
	 */
	public ContentEntityObject getVersionForCurrentUser(AbstractPage abstractPage);
	
	public boolean hasDraft(final AbstractPage page);
	
	public void publish(final AbstractPage page, final String comment, final boolean notifyWatchers) throws Exception;
	
	public void publish(final String serializedPageId, final String comment, final boolean notifyWatchers) throws Exception;

	public void saveCreationDatePreservingDraft(final AbstractPage page, Date date);

	public void saveTitlePreservingDraft(final AbstractPage page, final String title);
 }
