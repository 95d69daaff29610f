package com.atlassian.renderer;

/**
 * Stand-in for the Atlassian renderer's render context: what a rendering is for, by its output
 * type ("display" for a page view, "email" for mail, ...).
 */
public class RenderContext
{
	private String outputType = "display";

	public String getOutputType()
	{
		return outputType;
	}

	public void setOutputType(String anOutputType)
	{
		outputType = anOutputType;
	}
}
