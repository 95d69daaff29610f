/*
 * AJAX endpoints for editor activity that also report drafts. startActivity registers the current
 * user on a key made of contentId and draftType. It then sets the bean to a list of entries: a
 * publish-conflict notice when Zen.canMergeDraft says no, each other user active on the key with
 * their last draft edit, and each other draft owner not already listed. stopActivity removes the
 * user from the same key, and heartbeat returns the current time. Collaborators arrive through the
 * setters, and the user's date formatter is built on first use and then reused.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ActivityAjaxResponse;
import com.atlassian.confluence.core.Beanable;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.HeartbeatManager;
import com.atlassian.confluence.core.datetime.FriendlyDateFormatter;
import com.atlassian.confluence.core.datetime.RequestTimeThreadLocal;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.i18n.Message;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftAwareHeartbeatAction extends ConfluenceActionSupport implements Beanable
{
    private final static Logger log = LoggerFactory.getLogger(DraftAwareHeartbeatAction.class);

    /**
     * Set through the setters below.
     */
    private HeartbeatManager heartbeatManager;
    private DraftManager draftManager;
    private I18NBeanFactory i18NBeanFactory;
    private LocaleManager localeManager;
    private FormatSettingsManager formatSettingsManager;
    /**
     * Built lazily by getUserDateFormatter and reused for the rest of the action.
     */
    private DateFormatter dateFormatter;

    /**
     * contentId and draftType are joined into the activity key. Example: "12345" and "page" give
     * "12345page".
     */
    private String contentId;
    private String draftType;
    /**
     * Stays null until startActivity finds the page or heartbeat runs, so getBean can return null.
     */
    private Object bean;
    private String spaceKey;

    public void setSpaceKey(String spaceKey)
    {
        this.spaceKey = spaceKey;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public void setDraftType(String draftType)
    {
        this.draftType = draftType;
    }

    public void setHeartbeatManager(HeartbeatManager heartbeatManager)
    {
        this.heartbeatManager = heartbeatManager;
    }

    public void setDraftManager(DraftManager draftManager)
    {
        this.draftManager = draftManager;
    }

    public void setI18NBeanFactory(I18NBeanFactory i18NBeanFactory)
    {
        this.i18NBeanFactory = i18NBeanFactory;
    }

    public void setLocaleManager(LocaleManager localeManager)
    {
        this.localeManager = localeManager;
    }

    public void setFormatSettingsManager(FormatSettingsManager formatSettingsManager)
    {
        this.formatSettingsManager = formatSettingsManager;
    }

    public String stopActivity() {
        if (log.isDebugEnabled())
            log.debug("stopping for key [" + contentId + draftType + "], user [" + AuthenticatedUserThreadLocal.getUser() + "]");

        // Uses the same key format as startActivity, so a stop must send the same contentId and
        // draftType as the matching start.
        this.heartbeatManager.stopActivity(contentId + draftType, AuthenticatedUserThreadLocal.getUser());

        return SUCCESS;
    }

    public String startActivity() {

        User currentUser = AuthenticatedUserThreadLocal.getUser();
        I18NBean i18NBean = i18NBeanFactory.getI18NBean(localeManager.getLocale(currentUser));

        User user;
        String activityKey = contentId + draftType;

        // start activity
        if (currentUser != null) {
            // Anonymous callers are not registered, but they still get the list of other active
            // users.
            if (log.isDebugEnabled())
                log.debug("starting for key [" + activityKey + "], user [" + currentUser + "]");

            heartbeatManager.startActivity(activityKey, currentUser);
        }

        // Read after registering, so the list can include the current user; the loop below skips
        // them.
        List<User> users = heartbeatManager.getUsersForActivity(activityKey);

        // An unknown content id leaves the bean unset and still returns SUCCESS.
        AbstractPage page = Zen.getPageOrBlogPost(contentId);
        if (page != null)
        {
            // Records users already reported as active, so the draft loop does not list them
            // twice.
            Set<User> liveEditUsers = new HashSet<User>();

            List<ActivityAjaxResponse> activityResponses = new ArrayList<ActivityAjaxResponse>();

            // When the draft cannot be merged, the first entry names the page's last modifier with
            // the conflict text and a friendly last-edit date. An account that no longer exists
            // falls back to the stored user name.
            if (!Zen.canMergeDraft(page))
            {
                user = Zen.getUser(page.getLastModifierName());
                String lastEditFriendlyDate = Zen.formatFriendlyDate(page.getLastModificationDate());
                String published = i18NBean.getText("zen.publish.conflict", new String[] { lastEditFriendlyDate });

                activityResponses.add(new ActivityAjaxResponse(user == null ? page.getLastModifierName() : user.getFullName(),
                        published, page.getLastModifierName()));
            }

            // Add other users currently active on this content
            for (User seeingUser : users)
            {
                // An anonymous caller sees every active user, and a signed-in caller sees all but
                // themselves.
                if ((currentUser == null) || (!seeingUser.equals(currentUser)))
                {
                    liveEditUsers.add(seeingUser);
                    // A user who is active without a draft gets null last-edit text from
                    // getLastEdit.
                    Draft d = draftManager.findDraft(contentId, seeingUser.getName(), draftType, spaceKey);

                    activityResponses.add(new ActivityAjaxResponse(seeingUser.getFullName(),
                            getLastEdit(d, i18NBean), seeingUser.getName()));
                }
            }

            // contentId must be numeric for the loop below; otherwise Long.parseLong throws
            // NumberFormatException.
            String draftUsername = Zen.getDraftUsername(page);
            // And then add users who have a draft
            for (Draft draft : Zen.getDraftsByOtherUsers(Long.parseLong(contentId)))
            {
                user = Zen.getUser(draft.getCreatorName());

                // Skips creators whose accounts are gone, users already listed as active, and the
                // user Zen.getDraftUsername names for this page.
                if (user != null &&
                    ! liveEditUsers.contains(user)    // Not already covered above
                    && !user.getName().equals(draftUsername))
                {
                    activityResponses.add(new ActivityAjaxResponse(user.getFullName(), getLastEdit(draft, i18NBean),
                            user.getName()));
                }
            }
            if (log.isDebugEnabled())
                log.debug("found " + activityResponses.size() + " responses: " + activityResponses);
            this.bean = activityResponses;
        }
        return SUCCESS;
    }

    /**
     * The bean is the current time, as the user's time format gives it.
     */
    public String heartbeat() {
        HashMap<String, String> result = new HashMap<String, String>();

        result.put("time", getUserDateFormatter().formatTime(new Date()));
        this.bean = result;

        return SUCCESS;
    }

    private String getLastEdit(Draft d, I18NBean i18NBean) {
        // No draft means no last-edit text.
        if (d == null)
            return null;

        // Time is measured from the request time when one is set, otherwise from now. The
        // formatter returns a message key with arguments. That message is translated and then
        // placed into heartbeat.last.edit.
        FriendlyDateFormatter friendlyDateFormatter = new FriendlyDateFormatter(RequestTimeThreadLocal.getTimeOrNow(), getUserDateFormatter());
        Message message = friendlyDateFormatter.getFormatMessage(d.getLastModificationDate());
        String lastEditFriendlyDate = i18NBean.getText(message.getKey(), message.getArguments());

        return i18NBean.getText("heartbeat.last.edit", new String[] { lastEditFriendlyDate });
    }

    private DateFormatter getUserDateFormatter() {
        // Built on first use from the signed-in user's preferences, the format settings and the
        // locale manager.
        if (dateFormatter == null) {
            // Taken from the container, not through a setter.
            UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
            User user = AuthenticatedUserThreadLocal.getUser();
            dateFormatter = userAccessor.getConfluenceUserPreferences(user)
                    .getDateFormatter(formatSettingsManager, localeManager);
        }

        return dateFormatter;
    }

    public Object getBean()
    {
        return bean;
    }


}
