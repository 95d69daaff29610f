package com.atlassian.confluence.renderer;
public class WikiRenderException extends Exception { public WikiRenderException(){} public WikiRenderException(String m){super(m);} public WikiRenderException(String m, Throwable t){super(m,t);} public WikiRenderException(Throwable t){super(t);} }
