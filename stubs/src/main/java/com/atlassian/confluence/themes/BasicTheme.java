package com.atlassian.confluence.themes;

/**
 * Stand-in for Confluence's basic theme class, the class a theme module names: whether the theme
 * shows Confluence's space sidebar. The layouts are found through the theme's module descriptor
 * (ThemeModuleDescriptor.getDecoratorPath).
 */
public class BasicTheme
{
	public boolean hasSpaceSideBar()
	{
		return false;
	}
}
