/*
 * Builds the choices for a time zone picker and renders them inline. The global default zone comes
 * first with its own caption, followed by every other zone in sorted order.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.util.HTMLPairType;
import com.alvolor.core.Zen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeZoneSelectorMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/timezone-selector.vm";

	@Override
	public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);
		// The list is built fresh on every render, so a change to the global time zone shows on
		// the next call.
		velocityContextAdd("availableTimeZones", getAvailableTimeZones());
		return renderTemplate(TEMPLATE_NAME);
	}

	//
	// OPERATIONS
	//

	/**
	 * Gets list of time zones available for use. The configured global time
	 * zone is placed at the top of the list and is not repeated below it.
	 */
	public List<HTMLPairType> getAvailableTimeZones() {
		List<HTMLPairType> result = new ArrayList<HTMLPairType>();
		TimeZone defaultTimeZone = Zen.getSettingsManager().getGlobalSettings().getTimeZone();
		// The default entry uses timeZoneCaptionDefault, so it can be labelled differently from
		// the rest.
		result.add(new HTMLPairType(defaultTimeZone.getID(), Zen.timeZoneCaptionDefault(defaultTimeZone)));
		for (Iterator tzi = TimeZone.getSortedTimeZones().iterator(); tzi.hasNext();) {
			TimeZone tz = (TimeZone) tzi.next();
			// Skipping the default keeps it from appearing twice. With zones A, B and C and
			// default B, the list is B (default caption), A, C.
			if (tz.equals(defaultTimeZone))
				continue;
			result.add(new HTMLPairType(tz.getID(), Zen.timeZoneCaption(tz)));
		}
		return result;
	}

	@Override
	public Macro.OutputType getOutputType() {
		return Macro.OutputType.INLINE;
	}
}
