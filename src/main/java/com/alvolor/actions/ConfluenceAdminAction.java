/*
 * Base action whose validation adds an action error, after the inherited checks, for any user who
 * is not a Confluence administrator.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.alvolor.core.Zen;

/**
 * Base class for actions restricted to Confluence administrators.
 */
public class ConfluenceAdminAction extends ConfluenceActionSupport
{
    @Override
    public void validate()
    {
        super.validate();
        
        if (!Zen.isConfluenceAdministrator())
            addActionError("Sorry, you don't have permission to do that.");
    }    
}
