/*
 * Renders an inline button from a Velocity template, choosing one target URL from the page link,
 * external url and blog parameters in that order of precedence, with "#" when none applies.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenFile;
import com.alvolor.util.ZenString;

import java.util.Map;

public class ZenButtonMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/zen-button.vm";

	public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);
		String buttonName = stringValue("image-name");
		if (Zen.isSet(buttonName)) {
			// When the image name has no extension, png is used for it.
			String ext = ZenFile.fileExtension(buttonName);
			velocityContextAdd("buttonName", ZenFile.nameWithoutExtension(buttonName));
			velocityContextAdd("ext", Zen.isSet(ext) ? ext : "png");
		}
		String url = null;
		String pageLinkParameter = stringValue("link");
		String externalLinkParameter = stringValue("url");
		String blogLinkParameter = stringValue("blog");
		AbstractPage linkToPage = pageFromValue("link", null);
		if (linkToPage != null) {
			url = Zen.getPageURL(linkToPage, true);
		}
		// A link parameter that names no page it can find is an error, not a silent fallback to
		// the url or blog parameters.
		if (hasStringValue("link") && (url == null)) {
			throw new MacroExecutionException("The button links to a page that is not available '" + pageLinkParameter + "'");
		}
		if (Zen.isSet(externalLinkParameter) && (url == null)) {
			// Absolute, mailto and in-page anchor targets are used unchanged; anything else is
			// taken as a path on this site and made to start with a slash and the context path.
			if (externalLinkParameter.contains("://") || externalLinkParameter.startsWith("mailto:") || externalLinkParameter.startsWith("#")) {
				url = externalLinkParameter;
			}
			else {
				url = externalLinkParameter;
				url = ZenString.ensureStartsWith(url, "/");
				url = ZenString.ensureStartsWith(url, Zen.getContextPath());
			}
		}
		if (Zen.isSet(blogLinkParameter) && (url == null)) {
			url = Zen.getBlogURLForSpace(blogLinkParameter);
		}
		if (url == null) {
			url = "#";
		}
		velocityContextAdd("url", url);
		// Only targets with a scheme get the external-link class, so mailto, anchor and site paths
		// do not.
		if (url.contains("://")) {
			velocityContextAdd("externalLink", "external-link");
		}
		velocityContextAdd("uniqueId", Zen.safeId("zen-button-"));
		return renderTemplate(TEMPLATE_NAME);
	}

	public Macro.OutputType getOutputType() {
		return Macro.OutputType.INLINE;
	}
}
