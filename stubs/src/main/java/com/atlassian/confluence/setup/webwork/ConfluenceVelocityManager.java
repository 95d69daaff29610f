package com.atlassian.confluence.setup.webwork;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

/**
 * Stand-in for Confluence's Velocity manager: a new Velocity context with the default objects.
 */
public class ConfluenceVelocityManager
{
	public static Context getConfluenceVelocityContext()
	{
		return new VelocityContext(MacroUtils.defaultVelocityContext());
	}
}
