package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects that loaded plug-ins' velocity-context-item modules put in every Velocity context,
 * by context key.
 */
public class ContextItems
{
	private static final Map<String, Object> ITEMS = new ConcurrentHashMap<String, Object>();

	public static void put(String aKey, Object anItem)
	{
		ITEMS.put(aKey, anItem);
	}

	public static void putAll(Map<String, Object> aContext)
	{
		aContext.putAll(ITEMS);
	}

	public static void reset()
	{
		ITEMS.clear();
	}
}
