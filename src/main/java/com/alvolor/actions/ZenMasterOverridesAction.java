package com.alvolor.actions;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.alvolor.core.Zen;

import java.util.List;

/**
 * Space admin action that lists the top level pages of the space.
 */
public class ZenMasterOverridesAction extends AbstractSpaceAdminAction {

    /**
     * Delegates to Zen for the current space's top-level pages.
     */
    public List getTopLevelPages() {
        return Zen.getTopLevelPages(getSpace());
    }
}
