/*
 * Template-variables action. A request without a template gets the "notemplate" result. On entry,
 * when the inherited step leaves the editor empty, the editor is filled with the template body.
 */
package com.alvolor.actions;

import com.atlassian.confluence.pages.actions.PageVariablesAction;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;

import java.util.ArrayList;

public class ClassicPageVariablesAction extends PageVariablesAction
{
    @Override
    public String execute() throws Exception
    {
        return (getPageTemplate() == null) ? "notemplate" : super.execute();
    }

    @Override
    public String doEnter() throws Exception
    {
        String returnValue = super.doEnter();
        
        // Only empty editor content is replaced; content already set is kept.
        if (! TextUtils.stringSet(getWysiwygContent()))
        {
            // From 4.3 the template is merged with an empty variable list. Older templates hold
            // wiki markup and are converted to storage format first.
            if (Zen.isConfluenceVersionAtLeast("4.3"))
            {
                setWysiwygContent(pageTemplateManager.mergeVariables(getPageTemplate(), new ArrayList<>()));
            }
            else // 4.2 or lower
            {
                // templates are stored in wiki format
                String storage = Zen.migrateWikiMarkupToStorage(
                    getPageTemplate().getContent(), getSpace());
                setWysiwygContent(getEditorFormattedContent(storage));
            }
            setTemplateApplied(true);
        }
    
        return returnValue;
    }
}
