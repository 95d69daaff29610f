/*
 * Contract for a module deciding whether it renders a given page.
 */
package com.alvolor.module;

import com.atlassian.confluence.pages.AbstractPage;

public interface ZenPlugin {
    boolean isResponsibleForPageRendering(AbstractPage aPage);
}
