package com.atlassian.event.api;

import com.atlassian.event.Event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Atlassian event publisher (bean "eventPublisher"): hands each published event
 * to the registered listeners at once, on the publishing thread.
 */
public class EventPublisher
{
	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

	/**
	 * Registers a listener: its @EventListener methods, and, when it is a legacy
	 * com.atlassian.event.EventListener, its handleEvent method.
	 */
	public void register(Object aListener)
	{
		if (!listeners.contains(aListener))
			listeners.add(aListener);
	}

	public void unregister(Object aListener)
	{
		listeners.remove(aListener);
	}

	/**
	 * Calls every @EventListener method whose one parameter type accepts the event, and every
	 * legacy listener that handles one of the event's classes. A failing listener is reported and
	 * does not stop the others.
	 */
	public void publish(Object anEvent)
	{
		for (Object listener : listeners)
		{
			try
			{
				if (listener instanceof com.atlassian.event.EventListener && anEvent instanceof Event)
					publishToLegacy((com.atlassian.event.EventListener) listener, (Event) anEvent);
				for (Method method : listener.getClass().getMethods())
					if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes().length == 1
							&& method.getParameterTypes()[0].isInstance(anEvent))
						method.invoke(listener, anEvent);
			}
			catch (InvocationTargetException e)
			{
				System.err.println("Event listener " + listener.getClass().getName() + " failed on " + anEvent);
				e.getCause().printStackTrace();
			}
			catch (Exception e)
			{
				System.err.println("Event listener " + listener.getClass().getName() + " failed on " + anEvent);
				e.printStackTrace();
			}
		}
	}

	private void publishToLegacy(com.atlassian.event.EventListener aListener, Event anEvent)
	{
		for (Class handled : aListener.getHandledEventClasses())
		{
			if (handled.isInstance(anEvent))
			{
				aListener.handleEvent(anEvent);
				return;
			}
		}
	}
}
