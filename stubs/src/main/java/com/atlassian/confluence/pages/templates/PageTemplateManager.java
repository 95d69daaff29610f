package com.atlassian.confluence.pages.templates;

import com.atlassian.confluence.pages.templates.variables.StringVariable;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Stand-in for Confluence's page template manager (bean "pageTemplateManager"): the site's page
 * templates, each kept by a space or globally, and the merging of a template's variables.
 */
public class PageTemplateManager
{
	private static final Pattern VARIABLE = Pattern.compile("<at:var\\s+at:name=\"([^\"]*)\"\\s*/>");

	private final Map<Long, PageTemplate> templates = new LinkedHashMap<Long, PageTemplate>();

	public synchronized void savePageTemplate(PageTemplate aTemplate)
	{
		templates.put(aTemplate.getId(), aTemplate);
	}

	/** The template of that id, or null. */
	public synchronized PageTemplate getPageTemplate(long anId)
	{
		return templates.get(anId);
	}

	/** The space's templates, then the global ones, in the order they were saved. */
	public synchronized List<PageTemplate> getPageTemplates(Space aSpace)
	{
		List<PageTemplate> found = new ArrayList<PageTemplate>();
		for (PageTemplate template : templates.values())
			if (aSpace != null && template.getSpace() != null && template.getSpace().getKey().equals(aSpace.getKey()))
				found.add(template);
		for (PageTemplate template : templates.values())
			if (template.getSpace() == null)
				found.add(template);
		return found;
	}

	/** The names of the template's variables, each once, in the order they first appear. */
	public List<String> getVariableNames(PageTemplate aTemplate)
	{
		List<String> names = new ArrayList<String>();
		for (Matcher matcher = VARIABLE.matcher(aTemplate.getContent()); matcher.find();)
			if (!names.contains(matcher.group(1)))
				names.add(matcher.group(1));
		return names;
	}

	/**
	 * The template's content with each variable replaced by the value given for its name (escaped
	 * as XML text), or by nothing when none is given.
	 */
	public String mergeVariables(PageTemplate aTemplate, List<StringVariable> theVariables)
	{
		Matcher matcher = VARIABLE.matcher(aTemplate.getContent());
		StringBuffer merged = new StringBuffer();
		while (matcher.find())
		{
			String value = "";
			for (StringVariable variable : theVariables)
				if (variable.getName().equals(matcher.group(1)))
					value = StringEscapeUtils.escapeXml(variable.getValue());
			matcher.appendReplacement(merged, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(merged);
		return merged.toString();
	}
}
