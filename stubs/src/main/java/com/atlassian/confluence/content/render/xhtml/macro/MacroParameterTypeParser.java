package com.atlassian.confluence.content.render.xhtml.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.editor.macro.InvalidMacroParameterException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Confluence's macro parameter type parser: turns a macro's text parameters into
 * typed values. The stand-in keeps no parameter types for macros, so every value is its text.
 */
public class MacroParameterTypeParser
{
	/** The typed form of each parameter. A parameter without a name cannot be read. */
	public Map<String, Object> parseMacroParameters(String aMacroName, Map<String, String> aParameters, ConversionContext aContext) throws InvalidMacroParameterException
	{
		Map<String, Object> typed = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> entry : aParameters.entrySet())
		{
			if (entry.getKey() == null || entry.getKey().isEmpty())
				throw new InvalidMacroParameterException("A parameter of macro " + aMacroName + " has no name");
			if (entry.getValue() != null)
				typed.put(entry.getKey(), parseMacroParameter(aMacroName, entry.getKey(), entry.getValue(), aParameters, aContext));
		}
		return typed;
	}

	/** The typed form of one parameter's value, given the macro's other parameters. */
	public Object parseMacroParameter(String aMacroName, String aParameterName, String aValue, Map<String, String> aParameters, ConversionContext aContext)
	{
		return aValue;
	}
}
