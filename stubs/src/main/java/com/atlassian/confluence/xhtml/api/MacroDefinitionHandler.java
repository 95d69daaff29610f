package com.atlassian.confluence.xhtml.api;

/**
 * Stand-in for Confluence's macro definition handler: is handed each macro that
 * XhtmlContent.handleMacroDefinitions reads.
 */
public interface MacroDefinitionHandler
{
	void handle(MacroDefinition aMacro);
}
