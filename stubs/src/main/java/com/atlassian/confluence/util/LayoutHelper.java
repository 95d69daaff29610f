package com.atlassian.confluence.util;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;

/**
 * Stand-in for Confluence's layout helper (bean "layoutHelper"), as the theme screens use it.
 */
public class LayoutHelper
{
	/** True when the theme declares a resource named "icon". */
	public boolean hasIcon(ThemeModuleDescriptor aDescriptor)
	{
		for (ResourceDescriptor resource : aDescriptor.getResourceDescriptors())
			if ("icon".equals(resource.getName()))
				return true;
		return false;
	}
}
