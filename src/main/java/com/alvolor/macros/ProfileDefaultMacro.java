/*
 * Renders the profile of a personal space's owner by building a profile wiki-markup macro,
 * converting it to storage format and rendering it against the current page.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.alvolor.core.Zen;

import java.util.Map;

public class ProfileDefaultMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/profile-default.vm";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		// Any space whose key lacks the leading "~" is rejected with an error.
		if (!getSpace().getKey().startsWith( "~")) throw new MacroExecutionException( "Only valid on a personal space page.");
		
		// Dropping the "~" gives the user name, so space "~user1" yields {profile:user=user1}.
		String markup = "{profile:user=" + getSpace().getKey().substring( 1) + "}";
		try { return Zen.render( Zen.migrateWikiMarkupToStorage( markup, getPage()), getPage()); }
		catch (WikiRenderException wre) { throw new MacroExecutionException( "Failed to render profile macro.", wre); }
	}
}
