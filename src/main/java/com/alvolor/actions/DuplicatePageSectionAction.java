/*
 * Duplicates the requested section and replaces the action's section id with the id the
 * duplication returns, so the result refers to the copy.
 */
package com.alvolor.actions;

public class DuplicatePageSectionAction extends AbstractPageSectionAction
{
    public String execute() throws Exception
    {
        setSectionId(getZenSection().duplicateSection(getSectionId()));
        return SUCCESS;
    }
}
