package com.atlassian.confluence.user;

import com.atlassian.user.User;

import java.io.Serializable;

/**
 * Stand-in for Confluence's user.
 */
public interface ConfluenceUser extends User, Serializable
{
}
