package com.atlassian.confluence.macro.browser;

import com.atlassian.confluence.macro.browser.beans.MacroMetadata;
import com.atlassian.confluence.macro.xhtml.MacroManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Confluence's macro browser manager: an entry for each macro the renderer knows,
 * in name order.
 */
public class MacroBrowserManager
{
	private MacroManager macroManager;

	public void setMacroManager(MacroManager aMacroManager)
	{
		macroManager = aMacroManager;
	}

	public Set<MacroMetadata> getMacroMetadata()
	{
		Set<MacroMetadata> metadata = new LinkedHashSet<MacroMetadata>();
		for (String name : macroManager.getMacroNames())
			metadata.add(new MacroMetadata(name));
		return metadata;
	}
}
