package com.atlassian.mail.queue;

import com.atlassian.core.task.Task;

/**
 * Stand-in for the Atlassian mail library's queued mail: a task that sends its message when the
 * mail queue runs it.
 */
public interface MailQueueItem extends Task
{
}
