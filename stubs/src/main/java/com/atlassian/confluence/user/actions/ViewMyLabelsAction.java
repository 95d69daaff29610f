package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

/**
 * Stand-in for Confluence's page of the user's own labels: an action that only shows ("success");
 * the list comes from its subclass.
 */
public class ViewMyLabelsAction extends ConfluenceActionSupport
{
}
