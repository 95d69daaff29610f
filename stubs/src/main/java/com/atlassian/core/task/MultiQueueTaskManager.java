package com.atlassian.core.task;

/**
 * Stand-in for the Atlassian core library's manager of named task queues (bean
 * "multiQueueTaskManager"; Confluence queues its mail as "mail"): runs each task at once, on the
 * adding thread. A failing task is reported and does not stop the caller.
 */
public class MultiQueueTaskManager
{
	public void addTask(String aQueueName, Task aTask)
	{
		try
		{
			// The real manager queues tasks until the queue is flushed.
			aTask.execute();
		}
		catch (Exception e)
		{
			System.err.println("Task of queue " + aQueueName + " failed");
			e.printStackTrace();
		}
	}
}
