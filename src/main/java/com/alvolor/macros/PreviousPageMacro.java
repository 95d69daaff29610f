/*
 * Renders a link to the page before the current one through the shared page-link template,
 * returning empty output when the content is not a page.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.alvolor.core.Zen;

import java.util.Map;

/** Macro to render a link to the previous page.
  */
public class PreviousPageMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME       = "zen/templates/page-link.vm";
	
	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		if (! isPage()) return "";
		
		velocityContextAdd( "page", Zen.getPreviousPage((Page) getPage()));
		// Combines the fixed previous-page class with the optional class parameter through
		// Zen.join.
		velocityContextAdd( "class", Zen.join( "previous-page", stringValue( "class")));
		
		return renderTemplate( TEMPLATE_NAME);
	}
}
