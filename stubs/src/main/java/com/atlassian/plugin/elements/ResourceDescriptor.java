package com.atlassian.plugin.elements;

import org.dom4j.Element;

/**
 * Stand-in for a module's resource element, &lt;resource type="..." name="..." location="..."/&gt;:
 * a file or folder of the plug-in jar under a name.
 */
public class ResourceDescriptor
{
	private final String type;
	private final String name;
	private final String location;

	public ResourceDescriptor(Element anElement)
	{
		type = anElement.attributeValue("type");
		name = anElement.attributeValue("name");
		location = anElement.attributeValue("location");
	}

	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	/** The path in the plug-in jar. */
	public String getLocation()
	{
		return location;
	}
}
