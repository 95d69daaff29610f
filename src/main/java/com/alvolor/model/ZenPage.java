package com.alvolor.model;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.alvolor.core.Zen;
import com.alvolor.macros.RedirectMacro;

/**
 * Wrapper around a Confluence page that provides access to its own Zen settings: the design flags
 * that override the space's, its section bundle and the values stored by the SEO and redirect
 * macros. The settings are content properties of the page's current version.
 */
public class ZenPage
{
	/**
	 * Returns a ZenPage for the page, or null when there is no page.
	 */
	public static ZenPage get(AbstractPage page)
	{
		return (page == null) ? null : new ZenPage(page);
	}

	/**
	 * Wrap the aPage.
	 * Instances are obtained through {@link #get(AbstractPage)}.
	 */
	protected ZenPage(AbstractPage aPage)
	{
		confluencePage = aPage;
	}

	/**
	 * The current version of the page, which holds the settings.
	 */
	protected AbstractPage getConfluencePage()
	{
		// Looked up on every read and write; the wrapped page itself is never used for properties.
		return Zen.getCurrent(confluencePage);
	}

	/**
	 * Whether the page's own show settings replace the space's.
	 */
	public boolean getOverridesDesign()
	{
		return getBooleanValue("com.alvolor.overrides.design", false);
	}

	/**
	 * Whether the page takes its sections from its own bundle of section pages.
	 */
	public boolean getUsesCustomContent()
	{
		return getBooleanValue("com.alvolor.uses.custom.content", false);
	}

	/**
	 * The name of the page's section bundle; null means the default bundle.
	 */
	public String getBundleName()
	{
		return getValue("com.alvolor.bundle.name");
	}

	/*
	 * The show settings. A page that never saved one takes the space's setting.
	 */

	public boolean getShowTopSection()
	{
		// The space's setting is read on every call, even when the page has its own value, because
		// the default is evaluated before the lookup.
		return getBooleanValue("com.alvolor.show.top.section", getZenSpace().getShowTopSection());
	}

	public boolean getShowRightColumn()
	{
		return getBooleanValue("com.alvolor.show.right.column", getZenSpace().getShowRightColumn());
	}

	public boolean getShowBottomSection()
	{
		return getBooleanValue("com.alvolor.show.bottom.section", getZenSpace().getShowBottomSection());
	}

	public boolean getShowLeftColumn()
	{
		return getBooleanValue("com.alvolor.show.left.column", getZenSpace().getShowLeftColumn());
	}

	public boolean getShowPageMetaData()
	{
		return getBooleanValue("com.alvolor.show.meta.data", getZenSpace().getShowPageMetaData());
	}

	public boolean getShowLabels()
	{
		return getBooleanValue("com.alvolor.show.labels", getZenSpace().getShowLabels());
	}

	public boolean getShowComments()
	{
		return getBooleanValue("com.alvolor.show.comments", getZenSpace().getShowComments());
	}

	/*
	 * Values stored by the SEO and redirect macros when the page is rendered.
	 */

	/**
	 * The text for the window title, set by the SEO title macro; null when unset.
	 */
	public String getWindowTitle()
	{
		return getValue(SEO.SEO_WINDOW_TITLE);
	}

	public void setWindowTitle(String aTitle)
	{
		setValue(SEO.SEO_WINDOW_TITLE, aTitle);
	}

	/**
	 * The text for the description meta tag, set by the SEO description macro; null when unset.
	 */
	public String getMetaDescription()
	{
		return getValue(SEO.SEO_META_DESCRIPTION);
	}

	public void setMetaDescription(String aDescription)
	{
		setValue(SEO.SEO_META_DESCRIPTION, aDescription);
	}

	/**
	 * The page this page redirects to, as given to the redirect macro; null when unset.
	 */
	public String getRedirectPage()
	{
		return getValue(RedirectMacro.REDIRECT_PAGE);
	}

	public void setRedirectPage(String aPage)
	{
		setValue(RedirectMacro.REDIRECT_PAGE, aPage);
	}

	protected ZenSpace getZenSpace()
	{
		return ZenSpace.get(getConfluencePage());
	}

	protected boolean getBooleanValue(String aKey, boolean defaultValue)
	{
		String value = getValue(aKey);
		// Only a missing property takes the default; any stored text other than "true", in any
		// case, reads as false.
		return (value == null) ? defaultValue : Boolean.parseBoolean(value);
	}

	protected String getValue(String aKey)
	{
		// Null when the current version has no such property.
		return Zen.getContentPropertyManager().getStringProperty(getConfluencePage(), aKey);
	}

	/**
	 * A null or blank value removes the property, so reads fall back to their defaults.
	 */
	protected void setValue(String aKey, String aValue)
	{
		ContentEntityObject page = getConfluencePage();
		// Removing rather than storing a blank value keeps getValue returning null, which the
		// getters treat as unset.
		if (Zen.isSet(aValue))
			Zen.getContentPropertyManager().setStringProperty(page, aKey, aValue);
		else
			Zen.getContentPropertyManager().removeProperty(page, aKey);
	}

	/**
	 * The page this ZenPage wraps, as it was given.
	 */
	protected AbstractPage confluencePage;
}
