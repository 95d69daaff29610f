/*
 * Renders the favorites returned by Zen.favoriteContent through the simple-favorites template,
 * with a result limit.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

/** Macro to render a simple list of favorites.
  */
public class SimpleFavoritesMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/simple-favorites.vm";
	
	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		// maxResults defaults to 10; the full favorites list goes to the template, so any limit is
		// applied there rather than here.
		velocityContextAdd( "maxResults", integerValue( "maxResults", 10));
		velocityContextAdd( "favorites",  Zen.favoriteContent());
		
		return renderTemplate( TEMPLATE_NAME);
	}
	
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
