package com.atlassian.renderer.links;

/**
 * Stand-in for the Atlassian renderer's link: something a body links to.
 */
public interface Link
{
}
