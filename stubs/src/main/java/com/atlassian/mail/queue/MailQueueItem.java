package com.atlassian.mail.queue;

/**
 * Stand-in for the Atlassian mail library's queued mail task. The plug-in only names it as the
 * type of a notification it builds; nothing is called on it.
 */
public interface MailQueueItem
{
}
