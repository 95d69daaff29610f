package com.atlassian.confluence.pages.actions;

/**
 * Stand-in for Confluence's base of the actions that work on one page or blog post; all it does
 * is in AbstractPageAwareAction.
 */
public class AbstractPageAction extends AbstractPageAwareAction
{
}
