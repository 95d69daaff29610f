package com.atlassian.event;

/**
 * Stand-in for the Atlassian event library's old event type: what a legacy EventListener is
 * handed.
 */
public interface Event
{
}
