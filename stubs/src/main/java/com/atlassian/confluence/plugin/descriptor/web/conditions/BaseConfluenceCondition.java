package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

/**
 * Stand-in for Confluence's base web-item condition: a subclass says whether its item shows in a
 * context.
 */
public abstract class BaseConfluenceCondition
{
	/** What a web item asks of each of its conditions. */
	public boolean isShownIn(WebInterfaceContext aContext)
	{
		return shouldDisplay(aContext);
	}

	protected abstract boolean shouldDisplay(WebInterfaceContext aContext);
}
