/*
 * Renders a watch toggle for the current space and tells the template whether the current user
 * already watches it.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.spring.container.ContainerManager;
import com.alvolor.core.Zen;

import java.util.Map;

/**
 * Macro that adds a toggle link to the current space for watching space
 * updates for current user
 */
public class WatchSpaceMacro extends ZenBaseMacro {
    public static final String TEMPLATE_NAME = "zen/templates/watch-space.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // The page argument is null; only the user and the current space are passed.
        boolean isWatching =
                getNotificationManager().isUserWatchingPageOrSpace(Zen.getUser(), getSpace(), null);

        velocityContextAdd("spaceKey", getSpace().getKey());
        // The flag is added only when true, so for a user who is not watching, the template sees
        // it as absent rather than "false".
        if (isWatching)
            velocityContextAdd("userIsWatchingSpace", "true");

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

    //
    // OPERATIONS
    //

    public NotificationManager getNotificationManager() {
        // The manager is looked up from the container by name on every call, not cached in a
        // field.
        return ((NotificationManager) ContainerManager.getComponent("notificationManager"));
    }

}
