/*
 * Stores a redirect target on the current page's ZenPage record each time the macro runs, and
 * emits nothing.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.model.ZenPage;
import com.alvolor.util.ZenString;

import java.util.Map;

/** Records the page this page redirects to.  This macro does not produce output. */
public class RedirectMacro extends NoBodyMacro {
	public static final String REDIRECT_PAGE = "com.alvolor.redirect.page";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		ZenPage zenPage = ZenPage.get( getPage());
		// The unnamed first parameter is passed through ZenString.unescape before being stored, so
		// the record holds the unescaped value.
		zenPage.setRedirectPage( ZenString.unescape( stringValue( "0")));
		
		return "";
	}
	
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
