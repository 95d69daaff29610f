/*
 * Publishes a list of pages chosen by id, applying one version comment and one notify-watchers
 * choice to all of them. Any id that fails Zen.canEditPage is skipped silently, so the action
 * returns SUCCESS even when nothing was published.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.List;

public class BulkPublishAction extends AbstractPageAction {
    protected List<String> publishPageIds = new ArrayList<String>();

    protected String versionComment;
    /**
     * Only whether Zen.isSet accepts this value matters; it is passed to publish as the notify
     * flag, and its text is not otherwise read.
     */
    protected String notifyWatchers;

    public String execute() throws Exception {
        // A request without any publishPageIds leaves the list empty, and nothing is published.
        for(String pageIdAsString : getPublishPageIds()) {
            if(Zen.canEditPage(pageIdAsString)) {
                Zen.publish(pageIdAsString, getVersionComment(), Zen.isSet(getNotifyWatchers()));
            }
        }

        return SUCCESS;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public String getNotifyWatchers() {
        return notifyWatchers;
    }

    public List<String> getPublishPageIds() {
        return publishPageIds;
    }

    public void setVersionComment(String comment) {
        this.versionComment = comment;
    }

    public void setNotifyWatchers(String notifyWatchers) {
        this.notifyWatchers = notifyWatchers;
    }

    public void setPublishPageIds(List<String> pageIds) {
        this.publishPageIds = pageIds;
    }
}
