/*
 * Renders a rotating image slideshow: a space-separated image list, pixel sizes, timings and an
 * optional link to a page go into the Velocity context for the rotate-images template.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.renderer.links.GenericLinkParser;
import com.alvolor.core.Zen;

import java.util.Map;

public class RotateImagesMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/rotate-images.vm";

	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		velocityContextAdd( "slides", Zen.safeId( "slides"));
		
		String images = stringValue( "0");
		// A missing list returns an error with help text rather than throwing.
		if (images == null) return errorWithHelp( "Image list is missing.");
		
		// Splits on single spaces, so "a.png b.png" gives two images, while two spaces in a row
		// yield an empty entry.
		velocityContextAdd( "images", images.split( " "));
		
		velocityContextAdd( "height", pixelSize( "height"));
		velocityContextAdd( "width", pixelSize( "width"));
		
		// Wrap slideshow with link to page.
		AbstractPage link = pageFromValue( "link", null);
		// A link value naming no findable page is an error; giving no link leaves the slideshow
		// unlinked.
		if (link == null && hasStringValue( "link")) throw new MacroExecutionException( "Unable to locate specified page '" + stringValue( "link") + "'");
		
		if (link != null) {
			// The page path is HTML-encoded and prefixed with the context path.
			velocityContextAdd( "url", Zen.getContextPath() + GeneralUtil.htmlEncode( link.getUrlPath()));
			
			GenericLinkParser linkParser = linkParser( "link");
			velocityContextAdd( "title", linkParser.getLinkBody());
			velocityContextAdd( "internalLink", "true");
		}
		velocityContextAdd( "anchor", anchorFromValue( "link"));
		
		velocityContextAdd( "viewTime", stringValue( "viewTime", "6000"));
		velocityContextAdd( "fadeTime", stringValue( "fadeTime", "1000"));
		
		
		return renderTemplate( TEMPLATE_NAME);
	}
}
