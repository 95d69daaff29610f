package com.atlassian.confluence.cluster;

/**
 * Stand-in for Confluence's cluster manager: the stand-in host runs as one node, without cluster
 * support.
 */
public class ClusterManager
{
	private final ClusterInformation clusterInformation = new ClusterInformation();

	public boolean isClusterSupported()
	{
		return false;
	}

	public ClusterInformation getClusterInformation()
	{
		return clusterInformation;
	}
}
