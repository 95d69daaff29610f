/*
 * Collects display options for a Twitter feed widget and renders them through a Velocity template.
 * Each option is read from the macro parameters with a fallback. The text and link colours fall
 * back to the theme settings of the current page, and a username is required.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.opensymphony.util.TextUtils;
import com.alvolor.theme.settings.ZenThemeSettings;

import java.util.Map;

public class TwitterFeedMacro extends NoBodyMacro {
    public static final String INTERVAL_KEY = "interval";
    public static final String TYPE_KEY = "type";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String SHELL_BACKGROUND_COLOR_KEY = "shell-background-color";
    public static final String SHELL_TEXT_COLOR_KEY = "shell-text-color";
    public static final String BACKGROUND_COLOR_KEY = "background-color";
    public static final String TEXT_COLOR_KEY = "text-color";
    public static final String LINK_COLOR_KEY = "link-color";
    public static final String AVATARS_KEY = "avatars";
    public static final String USERNAME_KEY = "username";
    public static final String TEMPLATE_NAME = "zen/templates/twitter-feed.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // A missing or empty username aborts with an error before any settings are read or any
        // context values are set.
        if (!TextUtils.stringSet(stringValue(USERNAME_KEY)))
            throw new MacroExecutionException("Twitter username is missing.");

        // Theme settings for the page supply the text and link colours used as defaults below.
        ZenThemeSettings settings = ZenThemeSettings.getSettings(getPage());

        // Each value is stored under the same key as its parameter. The template reads width, for
        // example, and gets "100%" when no width is given.
        velocityContextAdd(INTERVAL_KEY, stringValue(INTERVAL_KEY, "6000"));
        velocityContextAdd(TYPE_KEY, stringValue(TYPE_KEY, "profile"));
        velocityContextAdd(WIDTH_KEY, stringValue(WIDTH_KEY, "100%"));
        velocityContextAdd(HEIGHT_KEY, stringValue(HEIGHT_KEY, "250px"));
        // Colour options go through colorValue rather than stringValue. The shell and main
        // backgrounds default to transparent.
        velocityContextAdd(SHELL_BACKGROUND_COLOR_KEY,
                colorValue(SHELL_BACKGROUND_COLOR_KEY, "transparent"));
        velocityContextAdd(SHELL_TEXT_COLOR_KEY, colorValue(SHELL_TEXT_COLOR_KEY, settings.getTextColor()));
        velocityContextAdd(BACKGROUND_COLOR_KEY, colorValue(BACKGROUND_COLOR_KEY, "transparent"));
        velocityContextAdd(TEXT_COLOR_KEY, colorValue(TEXT_COLOR_KEY, settings.getTextColor()));
        velocityContextAdd(LINK_COLOR_KEY, colorValue(LINK_COLOR_KEY, settings.getLinkColor()));
        velocityContextAdd(AVATARS_KEY, stringValue(AVATARS_KEY, "false"));

        return renderTemplate(TEMPLATE_NAME);
    }
}
