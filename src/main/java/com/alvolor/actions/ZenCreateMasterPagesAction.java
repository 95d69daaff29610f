/*
 * Offers one command per master page type. Each command resolves the space from the createSpaceKey
 * request parameter, which must be set before it runs, and passes it to ZenSpace for the matching
 * get-or-create call. The returned page is discarded and every command returns success.
 */
package com.alvolor.actions;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alvolor.core.Zen;
import com.alvolor.model.ZenSpace;

/**
 * Web action that creates the master pages of a space.
 */
public class ZenCreateMasterPagesAction extends AbstractSpaceAction {

    /**
     * Key of the space the commands act on; getCreateSpace turns it into a Space through Zen.
     */
    protected String createSpaceKey;

    public String createAdminNotice() throws Exception {
        ZenSpace.get(getCreateSpace()).getOrCreateAdminNotice();
        return "success";
    }

    public String createMaster() throws Exception {
        ZenSpace.get(getCreateSpace()).getOrCreateMaster();
        return "success";
    }

    public String createBlogMaster() throws Exception {
        ZenSpace.get(getCreateSpace()).getOrCreateBlogMaster();
        return "success";
    }

    public String createMenu() throws Exception {
        ZenSpace.get(getCreateSpace()).getOrCreateMenu();
        return "success";
    }

    public String createHeader() throws Exception {
        ZenSpace.get(getCreateSpace()).getOrCreateHeader();
        return "success";
    }

    public String createFooter() throws Exception {
        ZenSpace.get(getCreateSpace()).getOrCreateFooter();
        return "success";
    }

    /**
     * Looked up through Zen on every call, so each command resolves the space afresh.
     */
    public Space getCreateSpace() {
        return Zen.getSpace(getCreateSpaceKey());
    }

    public String getCreateSpaceKey() {
        return createSpaceKey;
    }

    // --------------------------------------------------------------- Defaults

    public void setCreateSpaceKey(String createSpaceKey) {
        this.createSpaceKey = createSpaceKey;
    }

}
