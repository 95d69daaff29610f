package com.atlassian.json.jsonorg;

/**
 * Stand-in for Atlassian's wrapper around the org.json array: hands each call on to a real
 * org.json.JSONArray.
 */
public class JSONArray
{
	final org.json.JSONArray json;

	public JSONArray()
	{
		this(new org.json.JSONArray());
	}

	/**
	 * Parses the JSON text; org.json's JSONException (unchecked) when it is not an array.
	 */
	public JSONArray(String source)
	{
		this(new org.json.JSONArray(source));
	}

	JSONArray(org.json.JSONArray json)
	{
		this.json = json;
	}

	/**
	 * Appends the object at the end.
	 */
	public void put(JSONObject value)
	{
		json.put(value.json);
	}

	public int length()
	{
		return json.length();
	}

	public JSONObject getJSONObject(int index)
	{
		return new JSONObject(json.getJSONObject(index));
	}

	@Override
	public String toString()
	{
		return json.toString();
	}
}
