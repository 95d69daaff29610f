package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Confluence's macro definition: one ac:structured-macro of a storage-format body,
 * with its name, its unnamed (default) parameter, its named parameters as text and as typed
 * values, and its body.
 */
public class MacroDefinition
{
	private String name;
	private String defaultParameterValue;
	private Map<String, String> parameters = new LinkedHashMap<String, String>();
	private Map<String, Object> typedParameters = new LinkedHashMap<String, Object>();
	private MacroBody body;
	private String storageVersion = "2";

	public MacroDefinition(String aName)
	{
		name = aName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	/** The unnamed parameter (written with an empty name), or null. */
	public String getDefaultParameterValue()
	{
		return defaultParameterValue;
	}

	public void setDefaultParameterValue(String aValue)
	{
		defaultParameterValue = aValue;
	}

	/** The named parameters as text: the map itself, so changes to it change the macro. */
	public Map<String, String> getParameters()
	{
		return parameters;
	}

	/** Keeps the given map itself as the parameters. */
	public void setParameters(Map<String, String> aParameters)
	{
		parameters = aParameters;
	}

	public String getParameter(String aName)
	{
		return parameters.get(aName);
	}

	/** The named parameters as typed values: the map itself. */
	public Map<String, Object> getTypedParameters()
	{
		return typedParameters;
	}

	public void setTypedParameters(Map<String, Object> aParameters)
	{
		typedParameters = aParameters;
	}

	/** The typed value when it is of that type, else null. */
	public <T> T getTypedParameter(String aName, Class<T> aType)
	{
		Object value = typedParameters.get(aName);
		return aType.isInstance(value) ? aType.cast(value) : null;
	}

	/** Sets the typed value; null removes it. */
	public void setTypedParameter(String aName, Object aValue)
	{
		if (aValue == null)
			typedParameters.remove(aName);
		else
			typedParameters.put(aName, aValue);
	}

	public MacroBody getBody()
	{
		return body;
	}

	public void setBody(MacroBody aBody)
	{
		body = aBody;
	}

	/** The body as written, or null when the macro has none. */
	public String getBodyText()
	{
		return body == null ? null : body.getBody();
	}

	public String getStorageVersion()
	{
		return storageVersion;
	}

	public void setStorageVersion(String aVersion)
	{
		storageVersion = aVersion;
	}

	public String toString()
	{
		return "macro " + name + parameters;
	}
}
