package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.confluence.util.GeneralUtil;
import com.opensymphony.webwork.ServletActionContext;
import standin.ContextItems;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Confluence's macro helper: a new Velocity context map holding the default objects
 * templates use ("generalUtil", "req", the current request, when there is one, and the loaded
 * plug-ins' velocity context items).
 */
public class MacroUtils
{
	public static Map<String, Object> defaultVelocityContext()
	{
		Map<String, Object> context = new HashMap<String, Object>();
		ContextItems.putAll(context);
		context.put("generalUtil", new GeneralUtil());
		if (ServletActionContext.getRequest() != null)
			context.put("req", ServletActionContext.getRequest());
		return context;
	}
}
