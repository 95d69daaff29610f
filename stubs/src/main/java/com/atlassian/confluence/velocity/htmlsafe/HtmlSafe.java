package com.atlassian.confluence.velocity.htmlsafe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for Confluence's mark on a method whose result is HTML that templates must not escape.
 * The stand-in's Velocity escapes nothing, so the mark only documents the method.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlSafe
{
}
