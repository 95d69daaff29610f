/*
 * Picks a set of Confluence spaces by a filter parameter and renders them inline through a
 * Velocity template. The filter name chooses which Zen lookup supplies the list, and the category
 * and label filters also read a list parameter.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.spaces.Space;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleSpaceListMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/simple-space-list.vm";
	public static final String FILTER_PARAM = "filter";
	public static final String LABELS_PARAM = "labels";
	public static final String CATEGORIES_PARAM = "categories";
	public static final String FILTER_ALL = "all";
	public static final String FILTER_CATEGORY = "category";
	public static final String FILTER_FAVORITE = "favorites";
	public static final String FILTER_LABEL = "label";
	public static final String FILTER_NEW = "new";

	/**
	 * execute is synchronized, so calls on one instance of this macro run one at a time.
	 */
	@Override
	public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);

		// Collect the spaces.
		String filter = stringValue(FILTER_PARAM, FILTER_ALL);
		List<Space> spaces = null;
		// Filter names are matched ignoring case, and a missing filter means "all". Any value
		// outside the five names leaves spaces null, and null is what the template then receives.
		// For example, filter=Label reads the labels parameter and calls Zen.spacesWithLabels.
		if (FILTER_ALL.equalsIgnoreCase(filter))
			spaces = new ArrayList<>(Zen.permittedSpaces());
		else if (FILTER_CATEGORY.equalsIgnoreCase(filter))
			spaces = Zen.spacesWithCategories(listValue(CATEGORIES_PARAM));
		else if (FILTER_FAVORITE.equalsIgnoreCase(filter))
			spaces = Zen.favoriteSpaces();
		else if (FILTER_LABEL.equalsIgnoreCase(filter))
			spaces = Zen.spacesWithLabels(listValue(LABELS_PARAM));
		else if (FILTER_NEW.equalsIgnoreCase(filter))
			spaces = Zen.newSpaces();

		velocityContextAdd("spaces", spaces);
		return renderTemplate(TEMPLATE_NAME);
	}

	@Override
	public Macro.OutputType getOutputType() {
		return Macro.OutputType.INLINE;
	}
}
