package com.alvolor.actions;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;

/**
 * Base of the actions behind the items of a space's settings menu: each changes one setting of the
 * space named by "key", so only the space's administrators may use them.
 */
public abstract class SpaceSettingsMenuItemAction extends AbstractSpaceAdminAction
{
}
