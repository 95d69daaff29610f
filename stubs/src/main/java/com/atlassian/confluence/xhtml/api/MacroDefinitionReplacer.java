package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;

/**
 * Stand-in for Confluence's macro definition replacer: gives the storage format that takes the
 * place of each macro that XhtmlContent.replaceMacroDefinitionsWithString reads.
 */
public interface MacroDefinitionReplacer
{
	String replace(MacroDefinition aMacro) throws XhtmlException;
}
