/*
 * Renders previous and next page links for the current page from the page-turners template,
 * returning empty output for non-pages, master section pages and historical versions.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.alvolor.core.Zen;
import com.alvolor.model.ZenSection;

import java.util.Map;

public class PageTurnersMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/page-turners.vm";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		if (! isPage()) return "";
		if (ZenSection.forPage( getPage()).isMaster()) return "";  // Don't include on master pages.
		if (Zen.isHistorical( getPage())) return "";
		
		// Casting to Page relies on the isPage check above having passed.
		velocityContextAdd( "previous", Zen.getPreviousPage((Page)getPage()));
		velocityContextAdd( "next",     Zen.getNextPage((Page)getPage()));
		
		return renderTemplate( PageTurnersMacro.TEMPLATE_NAME);
	}
}
