/*
 * Renders the property-scan template with the property set manager and the content property
 * manager placed in the Velocity context.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class PropertyScanMacro extends ZenBaseMacro {
	private static final String TEMPLATE_NAME = "zen/templates/property-scan.vm";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		// No macro parameters are read here; both managers go to the template as they are.
		velocityContextAdd( "propertySetManager", Zen.getPropertySetManager());
		velocityContextAdd( "contentPropertyManager", Zen.getContentPropertyManager());
		
		return renderTemplate( PropertyScanMacro.TEMPLATE_NAME);
	}
}
