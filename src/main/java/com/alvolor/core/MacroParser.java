/*
 * Copies, compares, reads and writes Confluence macro parameters, keeping the string parameter map
 * and, from Confluence 5.3, the typed parameter map in step. Each parameter method checks
 * useTypedParameters and touches typed values only when it is true. Setters write the string value
 * first and then derive the typed value from it, using the macro parameter type parser obtained
 * from Zen.
 */
package com.alvolor.core;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.editor.macro.InvalidMacroParameterException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.alvolor.util.ZenMap;
import com.alvolor.util.ZenString;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MacroParser {

	/**
	 * The target gets the source's name, default value and parameters, and a body rebuilt as a
	 * rich text body from the source's body text. Storage version and typed parameters are copied
	 * only when typed parameters are in use.
	 */
	public static void copy(final MacroDefinition sourceMacro, final MacroDefinition targetMacro) {

		targetMacro.setName(sourceMacro.getName());
		targetMacro.setBody(new RichTextMacroBody(sourceMacro.getBodyText()));
		targetMacro.setDefaultParameterValue(sourceMacro.getDefaultParameterValue());
		// The parameter maps are copied, so later edits to either macro's parameters do not reach
		// the other.
		targetMacro.setParameters(new HashMap<String,String>(sourceMacro.getParameters()));

		if (useTypedParameters()) {
			targetMacro.setStorageVersion(sourceMacro.getStorageVersion());
			targetMacro.setTypedParameters(new HashMap<String,Object>(sourceMacro.getTypedParameters()));
		}
	}

	public static boolean equals(final MacroDefinition macro1, final MacroDefinition macro2) {

		if (macro1 == macro2) {
			return true;
		}

		if ((macro1 == null) && (macro2 != null)) {
			return false;
		}

		if ((macro1 != null) && (macro2 == null)) {
			return false;
		}

		// Shortcut: macros with the same name and the same "id" value are equal whatever their
		// bodies or other parameters, e.g. two "x" macros that both have id "a". Only macro1 is
		// checked for having the id.
		if (macro1.getName().equals(macro2.getName()) && hasParameter(macro1, "id") && getStringParameter(macro1, "id").equals(getStringParameter(macro2, "id"))) {
			return true;
		}

		// Body text is compared null-tolerantly, so two macros without a body are equal here.
		if (!(ZenString.equal(macro1.getBodyText(), macro2.getBodyText()))) {
			return false;
		}

		if (!(ZenString.equal(macro1.getDefaultParameterValue(), macro2.getDefaultParameterValue()))) {
			return false;
		}

		if (!(ZenString.equal(macro1.getName(), macro2.getName()))) {
			return false;
		}

		if (!ZenMap.equal(macro1.getParameters(), macro2.getParameters())) {
			return false;
		}

		// On versions without typed parameters, the string maps alone decide.
		if (useTypedParameters() && !ZenMap.equal(macro1.getTypedParameters(), macro2.getTypedParameters())) {
			return false;
		}

		return true;
	}

	/** Returns the plain parameter value, falling back to the typed parameter when typed parameters are in use. */
	public static String getStringParameter(final MacroDefinition macro, final String parameter) {

		if (useTypedParameters()) {
			return Zen.isSet(macro.getParameter(parameter))
						? macro.getParameter(parameter)
						: macro.getTypedParameter(parameter, String.class);
		} else {
			return macro.getParameters().get(parameter);
		}
	}

	public static boolean hasParameter(final MacroDefinition macro, final String parameter) {
		if (useTypedParameters()) {
			// A key counts as present when it is in either map, even if its value is null.
			return macro.getParameters().containsKey(parameter) || macro.getTypedParameters().containsKey(parameter);
		} else {
			return macro.getParameters().containsKey(parameter);
		}
	}

	public static boolean hasParameter(final MacroDefinition macro, final String parameter, final String value) {
		if (parameter == null) {
			// A null parameter name means there is no constraint, so any macro matches.
			return true;
		}

		if (!hasParameter(macro, parameter)) {
			return false;
		}

		// A null value asks only that the parameter is present. Otherwise the string value, or the
		// typed value when typed parameters are in use, must equal it, so a typed value that is
		// not a String never matches.
		return (value == null || value.equals(macro.getParameters().get(parameter)) || (useTypedParameters() && value.equals(macro.getTypedParameters().get(parameter))));
	}

	public static void removeParameter(final MacroDefinition macro, final String key) {
		macro.getParameters().remove(key);
		if (useTypedParameters()) {
			// The typed entry is cleared by setting it to null rather than being removed.
			macro.setTypedParameter(key, null);
		}
	}

	public static void setParameter(final MacroDefinition macro, final String key, final String value, final AbstractPage contextPage) throws Exception {

		macro.getParameters().put(key, value);

		if (useTypedParameters()) {

			// Confluence 5.7 or later
			if (Zen.isConfluenceVersionAtLeast("5.7")) {
				// The parser method is found by reflection because its signature differs by
				// version: from 5.7 it takes an extra Map, which is passed as null here. An unset
				// value skips parsing and stores a null typed value. Lookup and invocation
				// failures propagate to the caller.
				final Method parseMethod = Zen.getMacroParameterTypeParser().getClass().getDeclaredMethod("parseMacroParameter",
						String.class, String.class, String.class, Map.class, ConversionContext.class);
				if (parseMethod != null) {
					final Object typed = !Zen.isSet(value) ? null
					                       : parseMethod.invoke(Zen.getMacroParameterTypeParser(), macro.getName(), key, value, null, Zen.getConversionContext(contextPage));
					macro.setTypedParameter(key, typed);
				}

			// Confluence 5.3-5.6
			} else {
				final Method parseMethod = Zen.getMacroParameterTypeParser().getClass().getDeclaredMethod("parseMacroParameter",
						String.class, String.class, String.class, ConversionContext.class);
				if (parseMethod != null) {
					final Object typed = !Zen.isSet(value) ? null
					                       : parseMethod.invoke(Zen.getMacroParameterTypeParser(), macro.getName(), key, value, Zen.getConversionContext(contextPage));
					macro.setTypedParameter(key, typed);
				}
			}
		}
	}

	public static void setParameters(final MacroDefinition macro, final Map parameters, final AbstractPage contextPage) throws InvalidMacroParameterException {
		macro.setParameters(parameters);

		if (useTypedParameters()) {
			// All typed values are parsed from the same map in one call, so an invalid value
			// throws InvalidMacroParameterException after the string map has already been set.
			macro.setTypedParameters(Zen.getMacroParameterTypeParser().parseMacroParameters(macro.getName(), parameters, Zen.getConversionContext(contextPage)));
		}
	}

	public static boolean useTypedParameters() {
		return Zen.isConfluenceVersionAtLeast("5.3");
	}
}
