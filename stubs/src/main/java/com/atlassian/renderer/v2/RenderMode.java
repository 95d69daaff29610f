package com.atlassian.renderer.v2;

/**
 * Stand-in for the Atlassian wiki renderer's render modes: how much of a macro body the old
 * renderer renders before the macro gets it.
 */
public enum RenderMode
{
	ALL, NO_RENDER, INLINE, COMPATIBILITY_MODE
}
