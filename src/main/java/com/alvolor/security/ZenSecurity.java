package com.alvolor.security;

import com.atlassian.confluence.util.GeneralUtil;

import java.util.Map;

/**
 * Guards against markup injected through user-supplied values.
 */
public class ZenSecurity
{
	/**
	 * HTML-encodes every text value of the map in place, so macro parameters can be put into a
	 * template as they are: "<b>" becomes "&lt;b&gt;". Keys and values that are not text are
	 * left alone. GeneralUtil.unescapeEntities turns a value back.
	 */
	public static void encodeMap(Map map)
	{
		// The map's entries must allow setValue, or this throws. Encoding twice turns "&lt;" into
		// "&amp;lt;", so a map must be encoded only once.
		for (Object entry : map.entrySet())
		{
			Map.Entry mapEntry = (Map.Entry) entry;
			if (mapEntry.getValue() instanceof String)
				mapEntry.setValue(GeneralUtil.htmlEncode((String) mapEntry.getValue()));
		}
	}
}
