package com.alvolor.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.spaces.Space;
import com.opensymphony.util.TextUtils;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandProperties;
import com.alvolor.theme.settings.ZenThemeSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around a Confluence space that provides access to its Zen settings and Zen pages.
 */
public class ZenSpace
{
	/**
	 * Page titles begin with a dot so the Zen pages can be found by exact title in each space;
	 * changing a title orphans pages already created under the old one.
	 */
	public static final String ZEN_MASTER_PAGE_TITLE = ".zen.master";
	public static final String ZEN_BLOG_MASTER_PAGE_TITLE = ".zen.blog.master";
	public static final String ZEN_HEADER_PAGE_TITLE = ".zen.header";
	public static final String ZEN_MENU_PAGE_TITLE = ".zen.menu";
	public static final String ZEN_FOOTER_PAGE_TITLE = ".zen.footer";
	public static final String ZEN_ADMIN_NOTICE_PAGE_TITLE = ".zen.admin.notice";

	/**
	 * These are marker values stored in settings, not real space keys; ZEN_SITE_MASTER is tested
	 * in spaceOrSiteMaster.
	 */
	public static final String ZEN_SITE_DEFAULT = ".site.default";
	public static final String ZEN_SITE_MASTER = ".site.master";
	public static final String ZEN_SPACE_HOME = ".space.home";

	/**
	 * The spaceKey for the global space wrapper.
	 */
	protected static final String GLOBAL_CONTEXT = ":::GLOBAL:::";

	protected static String DEFAULT_MENU_MARKUP = "";
	protected static String DEFAULT_HEADER_MARKUP = "";
	/**
	 * The footer default is wiki markup with two links; it is only written when the footer page is
	 * first created, so editing it does not change existing footers.
	 */
	protected static String DEFAULT_FOOTER_MARKUP = "Powered by [Atlassian Confluence|http://www.atlassian.com/software/confluence] " + "and [Theme Vendor|http://theme-vendor.example]";

	protected static Map<String, ZenSpace> spaces;

	/**
	 * Returns a ZenSpace for the space that the Page belongs to. See get(String spaceKey) for more details.
	 */
	public static ZenSpace get(AbstractPage page)
	{
		return get(Zen.getSpace(page));
	}

	/**
	 * Returns a ZenSpace for the specified Space.
	 */
	public static ZenSpace get(Space space)
	{
		return get(space.getKey());
	}

	/**
	 * <p>Returns the cached ZenSpace for the space with the given spaceKey, creating it if needed.</p>
	 * <p>If the spaceKey is not set, the global wrapper is returned.</p>
	 *
	 * @param spaceKey the key of the space to wrap.
	 */
	public static synchronized ZenSpace get(String spaceKey)
	{
		// A null or empty key maps to the GLOBAL_CONTEXT sentinel, so every unkeyed caller shares
		// one cached wrapper rather than getting a fresh one each time.
		if (!TextUtils.stringSet(spaceKey))
			spaceKey = GLOBAL_CONTEXT;

		// The cache is a plain HashMap shared by every caller; this method is synchronized, so
		// lookups, inserts and the map's creation happen one caller at a time.
		ZenSpace space = getSpaces().get(spaceKey);

		if (space == null)
		{
			// The wrapper is cached even when Zen.getSpace finds no space, so a missing key keeps
			// returning the same wrapper around whatever that lookup gave.
			space = new ZenSpace(Zen.getSpace(spaceKey));
			getSpaces().put(spaceKey, space);
		}

		return space;
	}

	public Page getAdminNotice()
	{
		Space masterSpace = getAdminNoticeSpace();
		// No space resolved means no notice page; null is returned instead of looking in this
		// space.
		return (masterSpace == null) ? null : Zen.getPage(masterSpace.getKey(), ZEN_ADMIN_NOTICE_PAGE_TITLE);
	}

	/**
	 * The map is created lazily on first use and lives for the life of the class, so wrappers are
	 * never removed.
	 */
	protected static Map<String, ZenSpace> getSpaces()
	{
		if (spaces == null)
			spaces = new HashMap<String, ZenSpace>();

		return spaces;
	}

	/**
	 * Wrap the aSpace.
	 * Instances are obtained through {@link #get(String)}.
	 */
	protected ZenSpace(Space aSpace)
	{
		confluenceSpace = aSpace;
	}

	public Space getAdminNoticeSpace()
	{
		// The setting holds a space key; an unset key or the site master marker resolves to the
		// site master space.
		return spaceOrSiteMaster(ZenThemeSettings.getAdminNoticeSpace(getConfluenceSpace()));
	}

	public boolean getBlogOverridesDesign()
	{
		return getBooleanValue("com.alvolor.blog.overrides.design", false);
	}

	/**
	 * Concatenation of the blog display settings.
	 */
	public String getBlogSettingsHash()
	{
		// The seven flags are appended in a fixed order, so two spaces with equal settings give
		// equal strings, e.g. "falsetruefalsefalsetruetruetrue" for the defaults; reordering the
		// appends changes every hash.
		StringBuilder builder = new StringBuilder();
		builder
				.append(getShowBlogTopSection())
				.append(getShowBlogRightColumn())
				.append(getShowBlogBottomSection())
				.append(getShowBlogLeftColumn())
				.append(getShowBlogPageMetaData())
				.append(getShowBlogLabels())
				.append(getShowBlogComments());

		return builder.toString();
	}

	public boolean getBlogUsesCustomContent()
	{
		return getBooleanValue("com.alvolor.blog.uses.custom.content", false);
	}

	protected boolean getBooleanValue(String aKey, boolean defaultValue)
	{
		return ZenBandanaManager.getBooleanEntry(getConfluenceSpace(), aKey, defaultValue);
	}

	/**
	 * The logo text used by themes when displaying the brand.
	 */
	public String getBrandName()
	{
		// A brand override applies to every space and takes priority over the per-space value.
		String overrideBrand = BrandProperties.getOverrideBrand();
		if (Zen.isSet(overrideBrand))
			return overrideBrand;
		// With no backing space there is nothing to read settings from, so the brand is null
		// rather than a default.
		return (getConfluenceSpace() != null) ? getValue("com.alvolor.brand", null) : null;
	}

	public Space getConfluenceSpace()
	{
		// The Space is looked up again by key on every call instead of returning the stored
		// object, so callers see the space as currently stored; a wrapper built around a null
		// space always answers null here.
		return (confluenceSpace == null) ? null : Zen.getSpace(confluenceSpace.getKey());
	}

	public boolean getEndPageNumbersWithDelimiter()
	{
		return getBooleanValue("com.alvolor.end.page.numbers.with.delimiter", false);
	}

	public Page getMenu()
	{
		Space masterSpace = getMenuSpace();
		return (masterSpace == null) ? null : Zen.getPage(masterSpace.getKey(), ZEN_MENU_PAGE_TITLE);
	}

	public Page getFooter()
	{
		Space masterSpace = getFooterSpace();
		return (masterSpace == null) ? null : Zen.getPage(masterSpace.getKey(), ZEN_FOOTER_PAGE_TITLE);
	}

	public Page getHeader()
	{
		Space masterSpace = getHeaderSpace();
		return (masterSpace == null) ? null : Zen.getPage(masterSpace.getKey(), ZEN_HEADER_PAGE_TITLE);
	}

	public Space getBlogMasterSpace()
	{
		return spaceOrSiteMaster(ZenThemeSettings.getBlogMasterSpace(getConfluenceSpace()));
	}

	public Space getMenuSpace()
	{
		return spaceOrSiteMaster(ZenThemeSettings.getMenuSpace(getConfluenceSpace()));
	}

	public Space getHeaderSpace()
	{
		return spaceOrSiteMaster(ZenThemeSettings.getHeaderSpace(getConfluenceSpace()));
	}

	public Space getFooterSpace()
	{
		return spaceOrSiteMaster(ZenThemeSettings.getFooterSpace(getConfluenceSpace()));
	}

	public Space getMasterSpace()
	{
		return spaceOrSiteMaster(ZenThemeSettings.getMasterSpace(getConfluenceSpace()));
	}

	public String getKey()
	{
		// Unlike getConfluenceSpace, this dereferences the space directly, so it throws when the
		// wrapper holds no space; getPage and hasPage inherit that.
		return getConfluenceSpace().getKey();
	}

	public String getPageNumberDelimiter()
	{
		// With no saved value the delimiter is a period and the separator a space, so a page
		// numbered 1 then 2 reads "1.2" followed by a space before the title.
		return getValue("com.alvolor.page.number.delimiter", ".");
	}

	public String getPageNumberSeparator()
	{
		return getValue("com.alvolor.page.number.separator", " ");
	}

	/**
	 * Concatenation of the page display settings.
	 */
	public String getSettingsHash()
	{
		// Same fixed order as getBlogSettingsHash, over the page flags; with all defaults this
		// gives "falsefalsefalsefalsetruetruetrue".
		StringBuilder builder = new StringBuilder();
		builder
				.append(getShowTopSection())
				.append(getShowRightColumn())
				.append(getShowBottomSection())
				.append(getShowLeftColumn())
				.append(getShowPageMetaData())
				.append(getShowLabels())
				.append(getShowComments());

		return builder.toString();
	}

	public boolean getShowBlogBottomSection()
	{
		return getBooleanValue("com.alvolor.show.blog.bottom.section", false);
	}

	public boolean getShowBlogComments()
	{
		return getBooleanValue("com.alvolor.show.blog.comments", true);
	}

	public boolean getShowBlogLabels()
	{
		return getBooleanValue("com.alvolor.show.blog.labels", true);
	}

	public boolean getShowBlogLeftColumn()
	{
		return getBooleanValue("com.alvolor.show.blog.left.column", false);
	}

	public boolean getShowBlogPageMetaData()
	{
		return getBooleanValue("com.alvolor.show.blog.meta.data", true);
	}

	public boolean getShowBlogRightColumn()
	{
		return getBooleanValue("com.alvolor.show.blog.right.column", true);
	}

	public Page getOrCreateAdminNotice()
			throws WikiRenderException
	{
		// The admin notice starts empty, unlike the footer which has default markup.
		return getOrCreateZenPageWithWikiMarkup(ZEN_ADMIN_NOTICE_PAGE_TITLE, "");
	}

	/**
	 * Get the page with the specified title in this space, creating it under the Zen root page
	 * with the default markup if it does not already exist. Both dates are set to now.
	 */
	public Page getOrCreateZenPageWithWikiMarkup(String pageTitle, String defaultWikiMarkup)
			throws WikiRenderException
	{
		// One Calendar instance serves as both dates, so a new page gets identical create and
		// update times.
		Calendar now = Calendar.getInstance();
		return getOrCreateZenPageWithWikiMarkup(pageTitle, defaultWikiMarkup, now, now);
	}

	/**
	 * Get the page with the specified title in this space, creating it under the Zen root page
	 * with the default markup and the given dates if it does not already exist.
	 */
	public Page getOrCreateZenPageWithWikiMarkup(String pageTitle, String defaultWikiMarkup,
			Calendar createDate, Calendar updateDate)
			throws WikiRenderException
	{
		// The page is created as a child of the .zen root page, so the root is fetched or created
		// first.
		return Zen.getOrCreatePageWithWikiMarkup(getConfluenceSpace(), pageTitle,
				defaultWikiMarkup, false, getOrCreateRoot(), createDate, updateDate);
	}

	public Page getOrCreateMaster()
			throws WikiRenderException
	{
		// The default markup comes from a bundled resource named after the page title, so renaming
		// the title constant also changes which resource is read.
		return getOrCreateZenPageWithWikiMarkup(ZEN_MASTER_PAGE_TITLE, PageSection.getFileResource(ZEN_MASTER_PAGE_TITLE));
	}

	public Page getOrCreateBlogMaster()
			throws WikiRenderException
	{
		Calendar now = Calendar.getInstance();
		return getOrCreateBlogMaster(now, now);
	}

	public Page getOrCreateBlogMaster(Calendar createDate, Calendar updateDate)
			throws WikiRenderException
	{
		return getOrCreateZenPageWithWikiMarkup(ZEN_BLOG_MASTER_PAGE_TITLE, PageSection.getFileResource(ZEN_BLOG_MASTER_PAGE_TITLE), createDate, updateDate);
	}

	public Page getOrCreateMenu()
			throws WikiRenderException
	{
		return getOrCreateZenPageWithWikiMarkup(ZEN_MENU_PAGE_TITLE,
				DEFAULT_MENU_MARKUP);
	}

	public Page getOrCreateHeader()
			throws WikiRenderException
	{
		return getOrCreateZenPageWithWikiMarkup(ZEN_HEADER_PAGE_TITLE,
				DEFAULT_HEADER_MARKUP);
	}

	public Page getOrCreateFooter()
			throws WikiRenderException
	{
		return getOrCreateZenPageWithWikiMarkup(ZEN_FOOTER_PAGE_TITLE,
				DEFAULT_FOOTER_MARKUP);
	}

	public Page getOrCreateRoot()
			throws WikiRenderException
	{
		// The root page holds only a child listing so the Zen pages under it are reachable from
		// one place.
		return Zen.getOrCreatePageWithWikiMarkup(getConfluenceSpace(),
				".zen", "{simple-children}", false);
	}

	/**
	 * Setting: Show the top section on blog posts.
	 */
	public boolean getShowBlogTopSection()
	{
		return getBooleanValue("com.alvolor.show.blog.top.section", false);
	}

	/**
	 * Setting: Show the bottom section.
	 */
	public boolean getShowBottomSection()
	{
		return getBooleanValue("com.alvolor.show.bottom.section", false);
	}

	/**
	 * Whether comments should display by default for Pages in scope.
	 *
	 * @see #getShowLabels()
	 * @see #getShowPageMetaData()
	 */
	public boolean getShowComments()
	{
		return getBooleanValue("com.alvolor.show.comments", true);
	}

	/**
	 * Whether the footer should be displayed.
	 */
	public boolean getShowFooter()
	{
		return getBooleanValue("com.alvolor.show.footer", true);
	}

	/**
	 * Whether labels should display by default for Pages in scope.
	 *
	 * @see #getShowPageMetaData()
	 */
	public boolean getShowLabels()
	{
		return getBooleanValue("com.alvolor.show.labels", true);
	}

	/**
	 * Setting:  Show the left column.
	 */
	public boolean getShowLeftColumn()
	{
		return getBooleanValue("com.alvolor.show.left.column", false);
	}

	/**
	 * Whether the menu should display on Pages in scope.
	 */
	public boolean getShowMenu()
	{
		return getBooleanValue("com.alvolor.show.menu", true);
	}

	/**
	 * Whether page meta data should display on Pages by default in scope.
	 *
	 * @see #getShowLabels()
	 * @see #getShowComments()
	 */
	public boolean getShowPageMetaData()
	{
		return getBooleanValue("com.alvolor.show.meta.data", true);
	}

	/**
	 * Whether page numbers should be added to page titles.
	 */
	public boolean getShowPageNumbers()
	{
		return getBooleanValue("com.alvolor.show.page.numbers", false);
	}

	/**
	 * Whether page turners should be displayed.
	 */
	public boolean getShowPageTurners()
	{
		return getBooleanValue("com.alvolor.show.page.turners", false);
	}

	/**
	 * Setting:  Show the right column.
	 */
	public boolean getShowRightColumn()
	{
		return getBooleanValue("com.alvolor.show.right.column", false);
	}

	/**
	 * Setting:  Show the top section.
	 */
	public boolean getShowTopSection()
	{
		return getBooleanValue("com.alvolor.show.top.section", false);
	}

	/**
	 * This key enables a space to use the menu from a different space: the space settings' "Menu
	 * from" value, which the layout reads through getMenuSpace(). By default, no key is set.
	 */
	public String getSpaceKeyForMenu()
	{
		// No default is given, so null here means the space has never chosen another space's menu.
		return getValue(ZenThemeSettings.SPACE_MENU_SPACE_KEY, null);
	}

	protected String getValue(String aKey, String defaultValue)
	{
		return ZenBandanaManager.getEntry(getConfluenceSpace(), aKey, defaultValue);
	}

	/**
	 * Whether the space has a master page.
	 */
	public boolean hasMaster()
	{
		return hasPage(ZEN_MASTER_PAGE_TITLE);
	}

	public boolean hasBlogMaster()
	{
		return hasPage(ZEN_BLOG_MASTER_PAGE_TITLE);
	}

	public boolean hasMenu()
	{
		return hasPage(ZEN_MENU_PAGE_TITLE);
	}

	public boolean hasHeader()
	{
		return hasPage(ZEN_HEADER_PAGE_TITLE);
	}

	public boolean hasFooter()
	{
		return hasPage(ZEN_FOOTER_PAGE_TITLE);
	}


	/**
	 * @return an existing Page corresponding to the specified pageTitle, or null.
	 */
	public Page getPage(String pageTitle)
	{
		return Zen.getPage(getKey(), pageTitle);
	}

	/**
	 * @return true if a page with the given title exists in this space.
	 */
	public boolean hasPage(String pageTitle)
	{
		return Zen.pageExists(getKey(), pageTitle);
	}

	public boolean isBlogConverted()
	{
		// This reads the same key as getShowBlogComments but with a default of false, so on a
		// space where that key was never saved the two disagree: comments show, yet the blog
		// counts as not converted.
		return getBooleanValue("com.alvolor.show.blog.comments", false);
	}

	public boolean isUsingCustomMenu()
	{
		// Only a null key counts as not using a custom menu, so a saved empty string still counts
		// as a custom menu.
		return (getSpaceKeyForMenu() != null);
	}

	public void setBlogOverridesDesign(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.blog.overrides.design", aBoolean);
	}

	public void setBlogUsesCustomContent(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.blog.uses.custom.content", aBoolean);
	}

	protected void setBooleanValue(String aKey, boolean aBoolean)
	{
		ZenBandanaManager.saveEntry(getConfluenceSpace(), aKey, aBoolean);
	}

	public void setBrandName(String brandName)
	{
		setValue("com.alvolor.brand", brandName);
	}

	public void setEndPageNumbersWithDelimiter(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.end.page.numbers.with.delimiter", aBoolean);
	}

	public void setPageNumberDelimiter(String delimiter)
	{
		setValue("com.alvolor.page.number.delimiter", delimiter);
	}

	public void setPageNumberSeparator(String separator)
	{
		setValue("com.alvolor.page.number.separator", separator);
	}

	public void setShowBlogBottomSection(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.blog.bottom.section", aBoolean);
	}

	public void setShowBlogComments(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.blog.comments", aBoolean);
	}

	public void setShowBlogLabels(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.blog.labels", aBoolean);
	}

	public void setShowBlogLeftColumn(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.blog.left.column", aBoolean);
	}

	public void setShowBlogPageMetaData(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.blog.meta.data", aBoolean);
	}

	public void setShowBlogRightColumn(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.blog.right.column", aBoolean);
	}

	public void setShowBlogTopSection(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.blog.top.section", aBoolean);
	}

	public void setShowBottomSection(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.bottom.section", aBoolean);
	}

	public void setShowComments(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.comments", aBoolean);
	}

	public void setShowFooter(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.footer", aBoolean);
	}

	public void setShowLabels(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.labels", aBoolean);
	}

	public void setShowLeftColumn(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.left.column", aBoolean);
	}

	public void setShowMenu(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.menu", aBoolean);
	}

	public void setShowPageMetaData(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.meta.data", aBoolean);
	}

	public void setShowPageNumbers(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.page.numbers", aBoolean);
	}

	public void setShowPageTurners(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.page.turners", aBoolean);
	}

	public void setShowRightColumn(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.right.column", aBoolean);
	}

	public void setShowTopSection(boolean aBoolean)
	{
		setBooleanValue("com.alvolor.show.top.section", aBoolean);
	}

	public void setSpaceKeyForMenu(String aKey)
	{
		setValue(ZenThemeSettings.SPACE_MENU_SPACE_KEY, aKey);
	}

	protected void setValue(String aKey, String aValue)
	{
		ZenBandanaManager.saveEntry(getConfluenceSpace(), aKey, aValue);
	}

	/**
	 * If spaceKey is set and does not reference the site master, get the Space corresponding to
	 * the specified key, otherwise get the site master space.
	 */
	protected static Space spaceOrSiteMaster(String spaceKey)
	{
		// A key equal to ZEN_SITE_MASTER is a marker, not a real space key, so it falls through to
		// the site master just like an unset key.
		if (Zen.isSet(spaceKey) && !spaceKey.equals(ZenSpace.ZEN_SITE_MASTER))
			return Zen.getSpace(spaceKey);

		return ZenMaster.getSiteMasterSpace();
	}

	/**
	 * The Space for this ZenSpace.
	 */
	protected Space confluenceSpace;
}
