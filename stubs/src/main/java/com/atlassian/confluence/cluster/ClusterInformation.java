package com.atlassian.confluence.cluster;

/**
 * Stand-in for Confluence's facts about the running cluster: on the stand-in host no cluster
 * runs, so it has no members.
 */
public class ClusterInformation
{
	public int getMemberCount()
	{
		return 0;
	}

	public boolean isRunning()
	{
		return false;
	}
}
