/*
 * Admin action whose enable method only returns SUCCESS.
 */
package com.alvolor.actions;

public class ManageBannersAction extends ConfluenceAdminAction {
    public String enable() throws Exception {
    	return SUCCESS;
    }
}
