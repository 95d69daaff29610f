/*
 * Web action for the comments page; execute does no work and always returns the input result.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.actions.ViewPageAction;

/**
 * The Comments page.
 */
public class ViewCommentsAction extends ViewPageAction {
    public String execute() throws Exception {
        return "input";
    }
}
