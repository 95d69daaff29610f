/*
 * Lists a root page's children through the simple-children template with depth and label options.
 * Non-page content and historical versions give empty output.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;

import java.util.Map;

/** Macro to render a simple list of the children of a root page,
  * which defaults to the current page.
  */
public class SimpleChildrenMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME       = "zen/templates/simple-children.vm";
	public static final String ROOT_PAGE_PARAM     = "0";
	public static final String SHOW_ROOT_PAGE_PARAM = "showRoot";
	public static final String LABELS_PARAM        = "labels";
	
	
	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		if (! isPage()) return "";
		if (Zen.isHistorical( getPage())) return "";
		
		AbstractPage defaultRoot;
		// With a "0" value, the default root is that same lookup, so pageFromValue below gets the
		// resolved page as its own fallback; without one, it falls back to the current page.
		if (hasStringValue( ROOT_PAGE_PARAM)) defaultRoot = pageFromValue( ROOT_PAGE_PARAM);
		else defaultRoot = getPage();
		velocityContextAdd( "root", pageFromValue( ROOT_PAGE_PARAM, defaultRoot));
		
		velocityContextAdd( "depth",  integerValue( "depth", 1));
		velocityContextAdd( "labels", listValue( LABELS_PARAM));
		// expandChildren is set only when the children flag is true; otherwise it is absent from
		// the context.
		if (booleanValue( "children")) velocityContextAdd( "expandChildren", "true");
		
		return renderTemplate( TEMPLATE_NAME);
	}
	
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
