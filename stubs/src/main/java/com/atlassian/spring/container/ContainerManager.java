package com.atlassian.spring.container;

import standin.Components;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Confluence's component container: components by their Confluence bean names,
 * created on first use from standin.Components and handed to objects by setter name.
 */
public class ContainerManager
{
	private static final ContainerManager INSTANCE = new ContainerManager();
	private static final Map<String, Object> COMPONENTS = new HashMap<String, Object>();

	private final ContainerContext containerContext = new ContainerContext();

	public static ContainerManager getInstance()
	{
		return INSTANCE;
	}

	public ContainerContext getContainerContext()
	{
		return containerContext;
	}

	/** The component of that bean name, created and autowired on first use; null if unknown. */
	public static Object getComponent(String aName)
	{
		Class<?> type;
		synchronized (COMPONENTS)
		{
			if (COMPONENTS.containsKey(aName))
				return COMPONENTS.get(aName);
			type = Components.typeOf(aName);
			if (type == null)
				return null;
			Object component = INSTANCE.containerContext.construct(type);
			COMPONENTS.put(aName, component);
			INSTANCE.containerContext.autowireComponent(component);
			return component;
		}
	}

	/** Registers a component under a bean name, replacing any other. */
	public static void putComponent(String aName, Object aComponent)
	{
		synchronized (COMPONENTS)
		{
			COMPONENTS.put(aName, aComponent);
		}
	}

	/** Drops every component, as a new host start does. */
	public static void reset()
	{
		synchronized (COMPONENTS)
		{
			COMPONENTS.clear();
		}
	}

	/**
	 * Creates objects and hands them components: a setter setXyz(T) gets the component "xyz"
	 * when it is a T.
	 */
	public static class ContainerContext
	{
		public Object createComponent(Class<?> aType)
		{
			Object component = construct(aType);
			autowireComponent(component);
			return component;
		}

		public void autowireComponent(Object anObject)
		{
			for (Method method : anObject.getClass().getMethods())
			{
				String name = method.getName();
				if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1)
					continue;
				String beanName = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				if (Components.typeOf(beanName) == null && !COMPONENTS.containsKey(beanName))
					continue;
				Object component = getComponent(beanName);
				if (component != null && method.getParameterTypes()[0].isInstance(component))
				{
					try
					{
						method.invoke(anObject, component);
					}
					catch (Exception e)
					{
						throw new IllegalStateException("Can't autowire " + beanName + " into " + anObject.getClass().getName(), e);
					}
				}
			}
		}

		/** The no-argument constructor, or else a constructor whose arguments are all components. */
		Object construct(Class<?> aType)
		{
			try
			{
				for (Constructor<?> constructor : aType.getConstructors())
					if (constructor.getParameterTypes().length == 0)
						return constructor.newInstance();
				for (Constructor<?> constructor : aType.getConstructors())
				{
					Class<?>[] types = constructor.getParameterTypes();
					Object[] arguments = new Object[types.length];
					for (int i = 0; i < types.length; i++)
						arguments[i] = getComponent(Components.nameOf(types[i]));
					return constructor.newInstance(arguments);
				}
				throw new IllegalStateException("No public constructor in " + aType.getName());
			}
			catch (IllegalStateException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Can't create " + aType.getName(), e);
			}
		}
	}
}
