package com.atlassian.bandana;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Confluence's Bandana manager (bean "bandanaManager"): values by key in each
 * context, kept in memory for the host's run.
 */
public class BandanaManager
{
	private final Map<BandanaContext, Map<String, Object>> values = new HashMap<BandanaContext, Map<String, Object>>();

	/** The value in the context, or else in its parent contexts; null when none has it. */
	public Object getValue(BandanaContext aContext, String aKey)
	{
		return getValue(aContext, aKey, true);
	}

	/** The value in the context; lookUp also falls back to the parent contexts. */
	public synchronized Object getValue(BandanaContext aContext, String aKey, boolean lookUp)
	{
		for (BandanaContext context = aContext; context != null; context = lookUp ? context.getParentContext() : null)
		{
			Map<String, Object> contextValues = values.get(context);
			if (contextValues != null && contextValues.containsKey(aKey))
				return contextValues.get(aKey);
		}
		return null;
	}

	/** Stores the value in the context; a null value removes the key. */
	public synchronized void setValue(BandanaContext aContext, String aKey, Object aValue)
	{
		if (aValue == null)
		{
			removeValue(aContext, aKey);
			return;
		}
		Map<String, Object> contextValues = values.get(aContext);
		if (contextValues == null)
		{
			contextValues = new HashMap<String, Object>();
			values.put(aContext, contextValues);
		}
		contextValues.put(aKey, aValue);
	}

	public synchronized void removeValue(BandanaContext aContext, String aKey)
	{
		Map<String, Object> contextValues = values.get(aContext);
		if (contextValues != null)
			contextValues.remove(aKey);
	}

	/** The keys stored in the context itself (not its parents). */
	public synchronized Iterable<String> getKeys(BandanaContext aContext)
	{
		Map<String, Object> contextValues = values.get(aContext);
		return contextValues == null ? new ArrayList<String>() : new ArrayList<String>(contextValues.keySet());
	}
}
