package com.atlassian.json.jsonorg;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Atlassian's wrapper around the org.json object: hands each call on to a real
 * org.json.JSONObject, wrapping nested objects and arrays it returns.
 */
public class JSONObject
{
	final org.json.JSONObject json;

	public JSONObject()
	{
		this(new org.json.JSONObject());
	}

	/**
	 * Parses the JSON text; org.json's JSONException (unchecked) when it is not an object.
	 */
	public JSONObject(String source)
	{
		this(new org.json.JSONObject(source));
	}

	/**
	 * An object holding the map's entries.
	 */
	public JSONObject(Map<?, ?> map)
	{
		this(new org.json.JSONObject(map));
	}

	JSONObject(org.json.JSONObject json)
	{
		this.json = json;
	}

	public void put(String key, String value)
	{
		json.put(key, value);
	}

	public void put(String key, int value)
	{
		json.put(key, value);
	}

	public void put(String key, float value)
	{
		json.put(key, value);
	}

	public void put(String key, JSONObject value)
	{
		json.put(key, value.json);
	}

	public Iterator<String> keys()
	{
		return json.keys();
	}

	/**
	 * The value under the key; nested objects and arrays come back as this package's types.
	 * JSONException when the key is missing.
	 */
	public Object get(String key)
	{
		return wrap(json.get(key));
	}

	/**
	 * Like get, but null when the key is missing.
	 */
	public Object opt(String key)
	{
		return wrap(json.opt(key));
	}

	public int getInt(String key)
	{
		return json.getInt(key);
	}

	public String getString(String key)
	{
		return json.getString(key);
	}

	public JSONObject getJSONObject(String key)
	{
		return new JSONObject(json.getJSONObject(key));
	}

	public JSONArray getJSONArray(String key)
	{
		return new JSONArray(json.getJSONArray(key));
	}

	@Override
	public String toString()
	{
		return json.toString();
	}

	static Object wrap(Object value)
	{
		if (value instanceof org.json.JSONObject)
		{
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray)
		{
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}
}
