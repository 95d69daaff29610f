package com.atlassian.user.search.page;

/**
 * Stand-in for the Atlassian user library's pager: the results of a user or group query, read by
 * iterating over them.
 */
public interface Pager<T> extends Iterable<T>
{
}
