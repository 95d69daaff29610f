/*
 * Renders a page tree as a block from the page-tree Velocity template. After the base execute
 * runs, it picks the tree's root page and puts the display options and a generated tree id into
 * the Velocity context before rendering. Historical page versions produce empty output.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class PageTreeMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME       = "zen/templates/page-tree.vm";
	public static final String ROOT_PAGE_PARAM     = "root";
	public static final String ROOT_PAGE_SELF_VALUE = "@self";
	public static final String SHOW_ROOT_PAGE_PARAM = "showRoot";
	
	
	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		if (Zen.isHistorical( getPage())) return "";
		
		// A root of exactly "@self" uses the current page; otherwise pageFromValue resolves the
		// root parameter, with the space home page as the fallback it is given.
		if (parameters.containsKey( ROOT_PAGE_PARAM) && parameters.get( ROOT_PAGE_PARAM).equals( ROOT_PAGE_SELF_VALUE)) velocityContextAdd( "root", getPage());
		else velocityContextAdd( "root", pageFromValue( ROOT_PAGE_PARAM, getSpace().getHomePage()));
		
		velocityContextAdd( "showRoot",       booleanValue( "showRoot", false));
		velocityContextAdd( "treeId",         Zen.safeId());
		velocityContextAdd( "depth",          integerValue( "depth", 1));
		velocityContextAdd( "expandChildren", booleanValue( "expandChildren", true));
		// A true children flag overwrites the expandChildren entry set just above.
		if (booleanValue( "children")) velocityContextAdd( "expandChildren", "true");
		
		return renderTemplate( TEMPLATE_NAME);
	}
	
	@Override
	public Macro.OutputType getOutputType() { return Macro.OutputType.BLOCK; }
}
