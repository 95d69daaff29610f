package com.atlassian.confluence.macro.xhtml;

import com.atlassian.confluence.macro.Macro;
import standin.render.macros.AttachmentsMacro;
import standin.render.macros.BlogPostsMacro;
import standin.render.macros.ProfileMacro;
import standin.render.macros.RecentlyUpdatedMacro;
import standin.render.macros.TocMacro;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Confluence's XHTML macro registry: the macro for each name. It starts with the
 * host's own few macros; the host adds each xhtml-macro module of a plug-in it loads.
 */
public class MacroManager
{
	private final Map<String, Macro> macros = new HashMap<String, Macro>();

	public MacroManager()
	{
		registerMacro("attachments", new AttachmentsMacro());
		registerMacro("blog-posts", new BlogPostsMacro());
		registerMacro("profile", new ProfileMacro());
		registerMacro("recently-updated", new RecentlyUpdatedMacro());
		registerMacro("toc", new TocMacro());
	}

	/** Registers the macro under the name, replacing any other of that name. */
	public synchronized void registerMacro(String aName, Macro aMacro)
	{
		macros.put(aName, aMacro);
	}

	/** The macro of that name, or null when none is registered. */
	public synchronized Macro getMacroByName(String aName)
	{
		return macros.get(aName);
	}

	/** The registered names, in order. */
	public synchronized Set<String> getMacroNames()
	{
		return new TreeSet<String>(macros.keySet());
	}
}
