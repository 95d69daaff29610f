package com.atlassian.plugin.module;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.spring.container.ContainerManager;

/**
 * Stand-in for the plug-in framework's module factory: creates a module's class, loaded through
 * the class loader of the descriptor's plug-in, and autowires it with the host's components.
 */
public class ModuleFactory
{
	@SuppressWarnings("unchecked")
	public <T> T createModule(String aClassName, ModuleDescriptor<?> aDescriptor)
	{
		try
		{
			Class<?> moduleClass = Class.forName(aClassName, true, aDescriptor.getPlugin().getClassLoader());
			return (T) ContainerManager.getInstance().getContainerContext().createComponent(moduleClass);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("No class " + aClassName + " for module " + aDescriptor.getCompleteKey(), e);
		}
	}
}
