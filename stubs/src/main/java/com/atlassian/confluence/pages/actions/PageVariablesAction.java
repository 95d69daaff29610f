package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.variables.StringVariable;
import com.opensymphony.webwork.ServletActionContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;


/**
 * Stand-in for Confluence's step between choosing a page template and the editor: execute()
 * shows the form for the template's ("templateId") variables, doEnter() puts the values posted as
 * "variableValues.NAME" into the template and opens the editor on the result.
 */
public class PageVariablesAction extends CreatePageEntryAction
{
	private static final String VALUE_PREFIX = "variableValues.";

	private long templateId;
	private boolean templateApplied;

	public long getTemplateId()
	{
		return templateId;
	}

	public void setTemplateId(long anId)
	{
		templateId = anId;
	}

	/** The template of the template id, or null. */
	public PageTemplate getPageTemplate()
	{
		return pageTemplateManager.getPageTemplate(templateId);
	}

	/** The names of the template's variables, each once, in the order they first appear. */
	public List<String> getVariables()
	{
		return pageTemplateManager.getVariableNames(getPageTemplate());
	}

	/** Fills the editor with the template, its variables merged with the values posted. */
	public String doEnter() throws Exception
	{
		List<StringVariable> variables = new ArrayList<StringVariable>();
		HttpServletRequest request = ServletActionContext.getRequest();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			if (name.startsWith(VALUE_PREFIX))
				variables.add(new StringVariable(name.substring(VALUE_PREFIX.length()), request.getParameter(name)));
		}
		setWysiwygContent(getEditorFormattedContent(pageTemplateManager.mergeVariables(getPageTemplate(), variables)));
		setTemplateApplied(true);
		return SUCCESS;
	}

	public void setTemplateApplied(boolean aValue)
	{
		templateApplied = aValue;
	}
}
