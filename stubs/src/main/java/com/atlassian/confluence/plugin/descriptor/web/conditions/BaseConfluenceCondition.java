package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import java.util.Map;

/**
 * Stand-in for Confluence's base web-item condition: a subclass says whether its item shows in a
 * context.
 */
public abstract class BaseConfluenceCondition
{
	/** Takes the &lt;param name value&gt; children of the item's &lt;condition&gt;. */
	public void init(Map<String, String> theParams)
	{
	}

	/** What a web item asks of each of its conditions. */
	public boolean isShownIn(WebInterfaceContext aContext)
	{
		return shouldDisplay(aContext);
	}

	protected abstract boolean shouldDisplay(WebInterfaceContext aContext);
}
