package com.atlassian.confluence.core.datetime;

import java.util.Date;

/**
 * Stand-in for Confluence's record of when the current request began. The stand-in host keeps no
 * such record, so the time asked for is always the present.
 */
public class RequestTimeThreadLocal
{
	public static Date getTimeOrNow()
	{
		return new Date();
	}
}
