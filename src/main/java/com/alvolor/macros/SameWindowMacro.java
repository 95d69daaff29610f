/*
 * Wraps its body in a span carrying the same-window CSS class through SimpleDivMacro.
 */
package com.alvolor.macros;

public class SameWindowMacro extends SimpleDivMacro {
	@Override protected String getCssClass() { return "same-window"; }
	@Override protected boolean isSpan() { return true; }
}
