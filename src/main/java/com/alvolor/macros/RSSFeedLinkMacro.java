/*
 * Renders the rss-feed-link template after the base execute, adding nothing of its own to the
 * Velocity context.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class RSSFeedLinkMacro extends ZenBaseMacro {
	public static final String TEMPLATE_NAME = "zen/templates/rss-feed-link.vm";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		// This is the only setup the macro does before rendering.
		super.execute( parameters, body, conversionContext);
		
		return renderTemplate( TEMPLATE_NAME);
	}
}
