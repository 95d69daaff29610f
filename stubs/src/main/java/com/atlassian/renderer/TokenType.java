package com.atlassian.renderer;

/**
 * Stand-in for the Atlassian renderer's token types: how the old wiki renderer places a macro's
 * output (inline, inline block or block).
 */
public enum TokenType
{
	INLINE, INLINE_BLOCK, BLOCK
}
