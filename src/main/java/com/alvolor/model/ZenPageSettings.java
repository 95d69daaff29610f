package com.alvolor.model;

import com.alvolor.core.Zen;

import java.util.HashMap;
import java.util.Map;

/**
 * The design settings of a page, as the parameters of its zen-master macro: whether the
 * breadcrumbs, title, metadata, labels and comments show ("false" hides them; unset shows them),
 * the canvas width and the side column widths (unset means the brand's), and the master page
 * ("master": the title of another page to use as master, or "own-master" when the page is its
 * own master; unset follows the space master).
 */
public class ZenPageSettings
{
	public static final String BREADCRUMBS = "breadcrumbs";
	public static final String PAGE_TITLE = "title";
	public static final String METADATA = "metadata";
	public static final String LABELS = "labels";
	public static final String COMMENTS = "comments";
	public static final String CANVAS_WIDTH = "canvas-width";
	public static final String COLUMN_WIDTH_LEFT = "column-width-left";
	public static final String COLUMN_WIDTH_RIGHT = "column-width-right";
	public static final String MASTER = "master";
	public static final String OWN_MASTER = "own-master";

	protected Map<String, String> parameters = new HashMap<String, String>();
	protected String storageVersion;
	protected boolean hasZenMasterMacro;
	protected boolean usingOtherPageAsMaster;

	/**
	 * Settings from the zen-master's parameters (none when the map is null); hasZenMaster tells
	 * whether the page has a zen-master at all.
	 */
	public ZenPageSettings(Map parameters, boolean hasZenMaster)
	{
		this(parameters, null, null, hasZenMaster);
	}

	/**
	 * Settings from the zen-master's text and typed parameters: a typed value counts where the
	 * text one is missing.
	 */
	public ZenPageSettings(Map parameters, Map typedParameters, String storageVersion, boolean hasZenMaster)
	{
		// Typed values go in first so that a text value under the same key, put afterwards,
		// replaces them.
		if (typedParameters != null)
		{
			for (Object key : typedParameters.keySet())
			{
				// Null values are skipped, so a key with a null value counts as missing and
				// hasParameter gives false for it.
				if (typedParameters.get(key) != null)
				{
					this.parameters.put((String) key, typedParameters.get(key).toString());
				}
			}
		}
		if (parameters != null)
		{
			// Keys of either map must be Strings, and values here must be Strings too, or the
			// casts throw ClassCastException.
			for (Object key : parameters.keySet())
			{
				if (parameters.get(key) != null)
				{
					this.parameters.put((String) key, (String) parameters.get(key));
				}
			}
		}
		this.storageVersion = storageVersion;
		this.hasZenMasterMacro = hasZenMaster;
		// Derived from the merged map so the flag starts out matching the master parameter.
		this.usingOtherPageAsMaster = isUsingOtherPageAsMaster();
	}

	public Map<String, String> getParameters()
	{
		// The live map, not a copy: changing the master through it leaves the
		// usingOtherPageAsMaster flag as it was.
		return parameters;
	}

	public String getStorageVersion()
	{
		return storageVersion;
	}

	public boolean getHasZenMasterMacro()
	{
		return hasZenMasterMacro;
	}

	public boolean hasParameter(String name)
	{
		return parameters.containsKey(name);
	}

	protected boolean getShow(String name)
	{
		// Only "false", in any case, hides; a missing value or other text such as "no" shows.
		return !"false".equalsIgnoreCase(parameters.get(name));
	}

	protected void setShow(String name, boolean show)
	{
		parameters.put(name, String.valueOf(show));
	}

	public boolean getShowBreadcrumbs()
	{
		return getShow(BREADCRUMBS);
	}

	public void setShowBreadcrumbs(boolean show)
	{
		setShow(BREADCRUMBS, show);
	}

	public boolean getShowPageTitle()
	{
		return getShow(PAGE_TITLE);
	}

	public void setShowPageTitle(boolean show)
	{
		setShow(PAGE_TITLE, show);
	}

	public boolean getShowMetadata()
	{
		return getShow(METADATA);
	}

	public void setShowMetadata(boolean show)
	{
		setShow(METADATA, show);
	}

	public boolean getShowLabels()
	{
		return getShow(LABELS);
	}

	public void setShowLabels(boolean show)
	{
		setShow(LABELS, show);
	}

	public boolean getShowComments()
	{
		return getShow(COMMENTS);
	}

	public void setShowComments(boolean show)
	{
		setShow(COMMENTS, show);
	}

	/** The page's canvas width in pixels as text, or null when the brand's applies. */
	public String getCanvasWidth()
	{
		return parameters.get(CANVAS_WIDTH);
	}

	/** A width above 0 sets the page's canvas width; 0 or less goes back to the brand's. */
	public void setCanvasWidth(int width)
	{
		// A width of 960 stores "960"; 0 or a negative width removes the parameter.
		setWidth(CANVAS_WIDTH, width > 0 ? String.valueOf(width) : null);
	}

	/** The left column's width in percent of the canvas as text, or null when the brand's applies. */
	public String getColumnWidthLeft()
	{
		return parameters.get(COLUMN_WIDTH_LEFT);
	}

	public void setColumnWidthLeft(float width)
	{
		// String.valueOf on a float keeps the fraction, so 25 is stored as "25.0".
		setWidth(COLUMN_WIDTH_LEFT, width > 0 ? String.valueOf(width) : null);
	}

	/** The right column's width in percent of the canvas as text, or null when the brand's applies. */
	public String getColumnWidthRight()
	{
		return parameters.get(COLUMN_WIDTH_RIGHT);
	}

	public void setColumnWidthRight(float width)
	{
		setWidth(COLUMN_WIDTH_RIGHT, width > 0 ? String.valueOf(width) : null);
	}

	protected void setWidth(String name, String width)
	{
		if (width == null)
		{
			parameters.remove(name);
		}
		else
		{
			parameters.put(name, width);
		}
	}

	/** Sets the master: a page title, "own-master", or null to follow the space master. */
	public void setMasterPageTitle(String pageTitle)
	{
		if (Zen.isSet(pageTitle))
		{
			parameters.put(MASTER, pageTitle);
		}
		else
		{
			parameters.remove(MASTER);
		}
		// Keeps the flag in step with the new master value.
		usingOtherPageAsMaster = isUsingOtherPageAsMaster();
	}

	/** Whether another page is the master: "master" names a page rather than "own-master". */
	public boolean isUsingOtherPageAsMaster()
	{
		return Zen.isSet(parameters.get(MASTER)) && !OWN_MASTER.equals(parameters.get(MASTER));
	}

	/**
	 * Choosing not to use another page as master makes a page that did follow the space master
	 * again; choosing to use one takes effect with the title given by setOtherMasterPageTitle.
	 */
	public void setUsingOtherPageAsMaster(boolean using)
	{
		usingOtherPageAsMaster = using;
		// Turning it off removes only a page title, leaving "own-master" in place; turning it on
		// changes no parameter, so the flag and the map can differ until a title is given.
		if (!using && isUsingOtherPageAsMaster())
		{
			parameters.remove(MASTER);
		}
	}

	/** The title of the other page used as master, or null. */
	public String getOtherMasterPageTitle()
	{
		// Null for "own-master" as well as for no master.
		return isUsingOtherPageAsMaster() ? parameters.get(MASTER) : null;
	}

	/** Makes the titled page the master, when using another page as master was chosen. */
	public void setOtherMasterPageTitle(String pageTitle)
	{
		// A blank title, or a call while the flag is off, changes nothing, so
		// setUsingOtherPageAsMaster(true) must come first.
		if (usingOtherPageAsMaster && Zen.isSet(pageTitle))
		{
			parameters.put(MASTER, pageTitle);
		}
	}
}
