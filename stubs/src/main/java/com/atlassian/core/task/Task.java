package com.atlassian.core.task;

/**
 * Stand-in for the Atlassian core library's task: a piece of work a task queue runs.
 */
public interface Task
{
	void execute() throws Exception;
}
