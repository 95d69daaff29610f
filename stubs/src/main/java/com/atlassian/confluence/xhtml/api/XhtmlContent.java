package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import java.util.List;

/**
 * Stand-in for Confluence's XHTML content service (bean "xhtmlContent"): the macros of a
 * storage-format text read, written and replaced, and wiki markup converted to storage format.
 */
public interface XhtmlContent
{
	String convertMacroDefinitionToStorage(MacroDefinition aMacro, ConversionContext aContext) throws XhtmlException;

	/** Hands every macro of the text, those inside other macros' bodies too, in document order. */
	void handleMacroDefinitions(String aStorageFormat, ConversionContext aContext, MacroDefinitionHandler aHandler) throws XhtmlException;

	/**
	 * The text with each macro replaced by the replacer's answer, outer macros first. A macro
	 * that the replacer gives back as written keeps its text, and the macros in its body are
	 * offered in turn.
	 */
	String replaceMacroDefinitionsWithString(String aStorageFormat, ConversionContext aContext, MacroDefinitionReplacer aReplacer) throws XhtmlException;

	String convertWikiToStorage(String aWikiMarkup, ConversionContext aContext, List<RuntimeException> someMigrationErrors);
}
