package com.atlassian.confluence.macro.browser.beans;

/**
 * Stand-in for Confluence's macro browser entry: what the editor's macro browser knows about one
 * macro (here only its name).
 */
public class MacroMetadata
{
	private final String macroName;

	public MacroMetadata(String aMacroName)
	{
		macroName = aMacroName;
	}

	public String getMacroName()
	{
		return macroName;
	}
}
