/*
 * Stores the unnamed first parameter, unescaped, as the current page's window title on its ZenPage
 * record, emitting no markup.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.model.ZenPage;
import com.alvolor.util.ZenString;

import java.util.Map;

/** Macro to set the /HTML/head/title content.
  * This macro does not produce output.
  */
public class SEOTitleMacro extends NoBodyMacro {

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		ZenPage zenPage = ZenPage.get( getPage());
		zenPage.setWindowTitle( ZenString.unescape( stringValue( "0")));
		
		// Empty output leaves the ZenPage update as the macro's only effect.
		return "";
	}
	
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
