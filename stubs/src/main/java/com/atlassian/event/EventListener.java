package com.atlassian.event;

/**
 * Stand-in for the Atlassian event library's old listener interface: it names the event classes
 * it handles and is handed each published event that is an instance of one of them.
 */
public interface EventListener
{
	void handleEvent(Event anEvent);

	Class[] getHandledEventClasses();
}
