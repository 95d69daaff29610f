package com.alvolor.macros.wrapper;

import com.opensymphony.util.TextUtils;

/**
 * <p>A Zen wrapper macro for the standard {twitter-feed} macro.</p>
 * <p>The default header includes the <code>username</code> parameter when given. Renders nothing outside of a page.</p>
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ZenTwitterFeedMacro extends ZenWrapperMacro {
    public static final String WRAPPED_MACRO_NAME = "twitter-feed";
    public static final String DEFAULT_HEADER = "Tweets";

    @Override
    public String getWrappedMacroName() {
        return WRAPPED_MACRO_NAME;
    }

    @Override
    public String getDefaultHeader() {
        // For example, with username "zen" the header is "Tweets @zen". An empty or missing
        // username gives plain "Tweets".
        String username = stringValue("username");
        return DEFAULT_HEADER + (TextUtils.stringSet(username) ? " @" + username : "");
    }

    @Override
    public boolean shouldIgnore() {
        return !isOnPage();
    }
}
