/*
 * Turns brand properties, space flags and page or blog design overrides into cached key/value
 * setting maps, and uses those maps to build CSS and JavaScript bundles. The static getSettings
 * overloads layer the data: default settings use the brand plus the global space flags, space
 * settings use the space's brand plus that space's flags, and page settings copy the space
 * settings and overlay the page's or blog's show flags. Each built instance gets a derived
 * ZEN_SIZES layout JSON and is stored in ThemeSettingsCache under a key that starts with the
 * browser cache tweaker. The bundle methods read files from Zen, plugin and brand sources, render
 * CSS through Velocity with the settings, store the text in ThemeCssCache and return the cache
 * key. resetCaches clears these caches and the tweaker, and it runs whenever developer settings
 * change.
 */
package com.alvolor.theme.settings;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.setup.webwork.ConfluenceVelocityManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.velocity.ContextUtils;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.user.User;
import com.opensymphony.util.TextUtils;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.core.Zen;
import com.alvolor.developer.ZenDeveloperSettings;
import com.alvolor.draw.SpriteMaker;
import com.alvolor.macros.editor.MacroEditorProperties;
import com.alvolor.model.PageSection;
import com.alvolor.model.ZenPage;
import com.alvolor.model.ZenSectionCache;
import com.alvolor.model.ZenSpace;
import com.alvolor.module.ZenModuleDescriptor;
import com.alvolor.theme.ThemeResource;
import com.alvolor.theme.ZenDeveloperSettingsListener;
import com.alvolor.util.ZenFile;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

public class ZenThemeSettings implements Cloneable
{

    /**
     * Prefix for page-level content property keys built by getPageSettingsKey, so "zenShowTop" is
     * stored on a page as "com.alvolor.configuration.page:zenShowTop".
     */
    public static final String PAGE_SETTINGS_KEY_ROOT = "com.alvolor.configuration.page";
    /**
     * The three source labels choose how readCssFile and readJavascriptFiles find a file: the
     * classpath or disk, the plugin accessor, or the brand directory. They also appear in the
     * error log when a read fails.
     */
    public static final String ZEN_FILE_SOURCE = "Zen Foundation";
    public static final String ZEN_PLUGIN_FILE_SOURCE = "Third-Party Zen Plugin";
    public static final String ZEN_BRAND_FILE_SOURCE = "Brand Plugin";
    /**
     * File list that readCssFiles reads from the Zen source before every CSS list; with this value
     * that is css/velocity.css.
     */
    public static final String VELOCITY_EXTRAS_FOR_CSS = "velocity";
    public static final String SPACE_KEY_FOR_MENU_KEY = "zenSpaceKeyForMenu";
    public static final String ENABLED_BRANDS_KEY = "zenBrands";
    public static final String DEFAULT_BRAND_KEY = "zenDefaultBrand";
    public static final String SIZE_KEY = "zenSize";
    public static final String PAGE_EXTRA_KEY = "zenThemeContent";
    public static final String BLOG_PAGE_EXTRA_KEY = "zenBlogPostThemeContent";
    public static final String PAGE_EXTRA_LIST_KEY = "zenThemeContentList";
    public static final String LOGO_KEY = "zenLogo";
    public static final String BRAND_OVERRIDES_GLOBAL_LOGO_KEY = "zenBrandOverridesGlobalLogo";
    public static final String SHOW_HEADER_EVERYWHERE_KEY = "zenShowHeaderEverywhere";
    public static final String SHOW_MENU_KEY = "zenShowMenu";
    public static final String SHOW_FOOTER_KEY = "zenShowFooter";
    public static final String SHOW_LEFT_COLUMN_KEY = "zenShowLeftColumn";
    public static final String SHOW_RIGHT_COLUMN_KEY = "zenShowRightColumn";
    public static final String SHOW_TOP_KEY = "zenShowTop";
    public static final String SHOW_BOTTOM_KEY = "zenShowBottom";
    public static final String BLOG_POST_SUMMARY_LIMIT_KEY = "zenBlogPostSummaryLimit";
    public static final String MAIN_COLUMN_WIDTH_KEY = "zenMainColumnWidth";
    public static final String OVERRIDE_HOME_PAGE_WIDTH_KEY = "zenOverrideHomePageSize";
    public static final String OVERRIDE_PAGE_WIDTH_KEY = "zenOverridePageSize";
    public static final String NEW_WINDOW_FOR_OUTSIDE_LINKS_KEY = "zenNewWindowForOutsideLinks";
    public static final String ZEN_CANVAS_WIDTH = "zenCanvasWidthPixels";
    public static final String ZEN_CANVAS_GUTTER = "zenCanvasGutterPixels";
    public static final String ZEN_CANVAS_MARGIN = "zenCanvasMarginPixels";
    public static final String ZEN_SECTION_BORDER_WIDTH = "zenSectionBorderWidthPixels";
    public static final String ZEN_TWO_COLUMN_COLUMN_WIDTH = "zenTwoColumnLayoutColumnWidthPercent";
    public static final String ZEN_THREE_COLUMN_LEFT_COLUMN_WIDTH = "zenThreeColumnLayoutLeftColumnWidthPercent";
    public static final String ZEN_THREE_COLUMN_RIGHT_COLUMN_WIDTH = "zenThreeColumnLayoutRightColumnWidthPercent";
    public static final String ZEN_MAIN_COLUMN_SECTION_PADDING = "zenMainColumnSectionPaddingPixels";
    public static final String ZEN_MAIN_COLUMN_SECTION_PADDING_SIDE = "zenMainColumnSectionPaddingSidePixels";
    public static final String ZEN_SIDE_COLUMN_SECTION_PADDING = "zenSideColumnSectionPaddingPixels";
    public static final String ZEN_SIDE_COLUMN_SECTION_PADDING_SIDE = "zenSideColumnSectionPaddingSidePixels";
    /**
     * Defaults used by the layout getters when a key is missing or does not parse, such as a
     * canvas width of 1120 pixels with an 18 pixel gutter and a 32 pixel margin.
     */
    public static final int ZEN_CANVAS_WIDTH_DEFAULT = 1120;
    public static final int ZEN_CANVAS_GUTTER_DEFAULT = 18;
    public static final int ZEN_CANVAS_MARGIN_DEFAULT = 32;
    public static final int ZEN_MAIN_COLUMN_SECTION_PADDING_DEFAULT = 20;
    public static final int ZEN_MAIN_COLUMN_SECTION_PADDING_SIDE_DEFAULT = 34;
    public static final int ZEN_SIDE_COLUMN_SECTION_PADDING_DEFAULT = 20;
    public static final int ZEN_SIDE_COLUMN_SECTION_PADDING_SIDE_DEFAULT = 20;
    /**
     * Column widths are percentages read with getFloat; both three-column sides share one default.
     */
    public static final float ZEN_TWO_COLUMN_COLUMN_WIDTH_DEFAULT = 26.4f;
    public static final float ZEN_THREE_COLUMN_COLUMN_WIDTH_DEFAULT = 22.4f;
    public static final String PRELOAD_IMAGES_KEY = "zenPreloadImages";
    public static final String ENABLE_PRELOAD_IMAGES_KEY = "zenEnablePreloadImages";
    public static final String GOOGLE_ANALYTICS_ID = "googleAnalyticsID";
    public static final String LANDING_SPACE_KEY = "landingSpaceKey";
    public static final String SUPPRESS_BOOKMARKS_KEY = "suppressBookmarks";
    public static final String REQUIRE_LABEL_KEY = "requireLabel";
    public static final String PRIMARY_COLOR = "zenPrimaryColor";
    public static final String SECONDARY_COLOR = "zenSecondaryColor";
    public static final String TERTIARY_COLOR = "zenTertiaryColor";
    public static final String DARK_COLOR = "zenDarkColor";
    public static final String MEDIUM_COLOR = "zenMediumColor";
    public static final String LIGHT_COLOR = "zenLightColor";
    public static final String DARK_GRAY_COLOR = "zenDarkGrayColor";
    public static final String MEDIUM_GRAY_COLOR = "zenMediumGrayColor";
    public static final String LIGHT_GRAY_COLOR = "zenLightGrayColor";
    public static final String WHITE_COLOR = "zenWhiteColor";
    public static final String BACKGROUND_COLOR = "zenBackgroundColor";
    public static final String TEXT_COLOR = "zenTextColor";
    public static final String LINK_COLOR = "zenLinkColor";
    public static final String ICON_GRADIENT_START_KEY = "iconGradientStart";
    public static final String ICON_GRADIENT_STOP_KEY = "iconGradientStop";
    public static final String ICON_OPACITY_KEY = "iconOpacity";
    public static final String HOVER_GRADIENT_START_KEY = "hoverGradientStart";
    public static final String HOVER_GRADIENT_STOP_KEY = "hoverGradientStop";
    public static final String HOVER_OPACITY_KEY = "hoverOpacity";
    public static final String WATERMARK_GRADIENT_START_KEY = "watermarkGradientStart";
    public static final String WATERMARK_GRADIENT_STOP_KEY = "watermarkGradientStop";
    public static final String WATERMARK_OPACITY_KEY = "watermarkOpacity";
    public static final String GRADIENT_JSON_KEY = "gradients";
    public static final String PAGE_NUMBER_DELIMITER_KEY = "zenPageNumberDelimiter";
    public static final String END_PAGE_NUMBER_WITH_DELIMITER_KEY = "zenEndPageNumberWithDelimiter";
    public static final String PAGE_NUMBER_SEPARATOR_KEY = "zenPageNumberSeparator";
    public static final String SHOW_PAGE_NUMBERS_KEY = "zenShowPageNumbers";
    public static final String SHOW_PAGE_TURNERS_KEY = "zenShowPageTurners";
    public static final String SHOW_COMMENTS_KEY = "zenShowComments";
    public static final String SHOW_LABELS_KEY = "zenShowLabels";
    public static final String SHOW_PAGE_META_DATA_KEY = "zenShowPageMetaData";
    public static final String DISPLAY_LABELS_COMMENTS_NO_SECTIONS = "zenLabelsAndCommentsWithoutSections";
    public static final String SHOW_SPACE_SIDEBAR = "zenShowSpaceSidebar";
    public static final String SHOW_USER_NAME_ON_TOOLBAR = "zenToolbarShowUserName";
    public static final String SHOW_DASHBOARD_TO_ALL_USERS = "zenShowDashboardToAllUsers";
    public static final String SHOW_SPACE_SIDEBAR_DEFAULT = "zenShowSpaceSidebarByDefault";
    public static final String TOOLBAR_SHOW_DEFAULT = "zenToolbarShowDefault";
    public static final String TOOLBAR_ENABLE_FOR_ANONYMOUS_USERS = "zenToolbarEnableForAnonymousUsers";
    public static final String TOOLBAR_HIDE_ELEMENTS = "zenToolbarHideElements";
    public static final String TOOLBAR_HIDE_ELEMENTS_FOR_ANONYMOUS = "zenToolbarHideElementsForAnonymousUsers";
    public static final String HIDE_TOOLBAR_GROUPS = "com.alvolor.hide.toolbar.groups";
    public static final String SUPPRESS_COMALA_WORKFLOWS = "zenToolbarSuppressComalaWorkflows";
    public static final String SEARCH_TARGET_ELEMENT = "zenSearchTargetElement";
    public static final String HIDE_COMMENTS_FOR_ANONYMOUS = "zenHideCommentsForAnonymous";
    public static final String HIDE_LABELS_FOR_ANONYMOUS = "zenHideLabelsForAnonymous";
    public static final String SUPPRESS_BLOG_LIST_NAVIGATOR = "zenSuppressBlogListNavigator";
    public static final String SHOW_SITE_LANDING_PAGE_BREADCRUMB = "showSiteLandingPageBreadcrumb";
    public static final String SHOW_WELCOME_MESSAGE = "showWelcomeMessage";
    public static final String MAX_BREADCRUMBS_BEFORE_COLLAPSE = "maxBreadcrumbsBeforeCollapse";
    public static final String USE_CLASSIC_METADATA_FORMAT = "zenUseClassicMetadataFormat";
    public static final String ALWAYS_SHOW_EDIT_BUTTONS = "zenAlwaysShowEditButtons";
    public static final String NOTIFY_WATCHERS_OFF = "zenNotifyWatchersOffByDefault";
    public static final String PAGE_EXTRAS_BUNDLE_PAGE_LIST = "zenPagesUsingPageBundle";
    public static final String LIST_DELIMITER = "##::##";
    public static final String TYPE_KIT_ID = "typeKitId";
    public static final String FONTS_COM_ID = "fontsComId";
    public static final String BLOG_PAGE_EXTRAS_BUNDLE_NAME = "all-blog-posts";
    public static final String FLAG_ANCESTOR_LINKS_KEY = "zenFlagAncestorLinks";
    /**
     * Prefix that getBrandPropertiesCacheKey joins to a space key, so space DOC gives
     * "com.alvolor.brand.cache.DOC".
     */
    public static final String BRAND_CACHE_KEY = "com.alvolor.brand.cache.";
    public static final String SITE_MASTER_SPACE_KEY = "com.alvolor.site.master.space.key";
    public static final String SPACE_DEFAULT_LOGO_TARGET = "com.alvolor.space.default.logo.target";
    public static final String SPACE_LOGO_TARGET_KEY = "com.alvolor.space.logo.target";
    public static final String LOGO_FROM_BRAND_KEY = "com.alvolor.space.logo.from.brand";
    public static final String SPACE_PAGE_NUMBERS_ENABLED_KEY = "com.alvolor.space.page.numbers.enabled";
    public static final String DRAFTS_DISABLED_KEY = "com.alvolor.drafts.disabled";
    public static final String QUICK_SEARCH_SPACE_ONLY_ENABLED_KEY = "com.alvolor.quick.search.space.only.enabled";
    public static final String PERFORMANCE_OPTIMIZATION_ENABLED_KEY = "com.alvolor.performance.optimization.enabled";
    public static final String SPACE_DRAFT_SHARING_ENABLED_KEY = "com.alvolor.space.draft.sharing.enabled";
    public static final String SPACE_DRAFT_SHARING_USERNAME_KEY = "com.alvolor.space.draft.sharing.username";
    public static final String PUBLISHER_GROUPS_KEY = "com.alvolor.space.publisher.groups";
    public static final String SPACE_MASTER_SPACE_KEY = "com.alvolor.space.master.space";
    public static final String SPACE_BLOG_MASTER_SPACE_KEY = "com.alvolor.space.blog.master.space";
    public static final String SPACE_MENU_SPACE_KEY = "com.alvolor.space.menu.space";
    public static final String SPACE_HEADER_SPACE_KEY = "com.alvolor.space.header.space";
    public static final String SPACE_FOOTER_SPACE_KEY = "com.alvolor.space.footer.space";
    public static final String SPACE_ADMIN_NOTICE_SPACE_KEY = "com.alvolor.space.admin.notice.space";
    /**
     * The three size names that getSizes offers in this order.
     */
    public static final String SMALL_SIZE = "small";
    public static final String MEDIUM_SIZE = "medium";
    public static final String LARGE_SIZE = "large";
    public static final String FULL_WIDTH_KEY = "zen.display.full.width";
    public static final String COLUMN_SIZES = "column.sizes.json";
    public static final String ZEN_SIZES = "zen.sizes.json";
    /**
     * Text values of the drafts setting. UNAVAILABLE at site level turns drafts off in every
     * space, DISABLED switches them off, and ENABLED is the value the quick search check accepts.
     */
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
    public static final String UNAVAILABLE = "unavailable";
    public static final String USER_TYPE_CONFLUENCE_ADMIN = "Confluence Administrators";
    public static final String USER_TYPE_SPACE_ADMIN = "Space Administrators";
    public static final String USER_TYPE_KNOWN_USER = "Known Users";
    public static final String USER_TYPE_ANONYMOUS = "Anonymous Users";
    /**
     * Built lazily by getSizes and set back to null by resetThemeChoices.
     */
    protected static List<String> sizeChoices;
    public final static String DISABLE_EDITS_KEY = "zenDisableEdits";
    /**
     * Backing map for one settings instance, created on first use by getSettings(). The put
     * overloads store only String or Boolean values, and get casts to String, so keys that hold
     * Boolean flags must be read with getBoolean.
     */
    protected Map settings;
    /**
     * Set back to null by resetThemeChoices along with sizeChoices.
     */
    protected static List<String> brandChoices;
    protected static List<String> layoutChoices;
    protected static List<String> trimLevelChoices;
    /**
     * Lazily created id that getSettingsCacheKey and getJavascriptCacheKey put into their keys.
     * Setting it to null makes every later key different.
     */
    protected static String browserCacheTweaker;

    /**
     * Registers a listener at class load so that any change to the developer settings runs
     * resetCaches and the next request rebuilds settings and bundles.
     */
    static
    {
        ZenDeveloperSettings.addListener(new ZenDeveloperSettingsListener()
        {
            public void zenDeveloperSettingsChanged()
            {
                resetCaches();
            }
        });
    }

    /**
     * Key under which javascriptBundle stores the brand-only script text, next to the main bundle;
     * for example a bundle key K gives "K-brandjs".
     */
    public static String brandJavaScriptCacheKey(String cacheKey)
    {
        return cacheKey + "-brandjs";
    }


    /**
     * Resolves full space settings, so a key that names no space falls through getSettings(Space)
     * to the default settings.
     */
    public static boolean displayLabelsAndCommentsWithoutSections(String spaceKey)
    {
        return getSettings(spaceKey).getDisplayLabelsAndCommentsWithoutSections();
    }


    /**
     * Per-user flag read from the current user's personal information, not from the theme
     * settings.
     */
    public static boolean doesUserWantFullWidth()
    {
        return Zen.getPersonalInformationBooleanProperty(ZenThemeSettings.FULL_WIDTH_KEY);
    }

    /**
     * Returns null both for a null space and for an entry that Zen.isSet rejects, so callers only
     * ever see a usable key or null. The other per-space space-key getters follow the same rule.
     */
    public static String getAdminNoticeSpace(Space aSpace)
    {
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, SPACE_ADMIN_NOTICE_SPACE_KEY);
        return Zen.isSet(key) ? key : null;
    }

    /**
     * The padding comes off both sides; for example width 1120 with padding 21 gives 1120 - 42 =
     * 1078.
     */
    public static int getCanvasAvailableWidth(int canvasWidth, int canvasPadding)
    {
        return canvasWidth - (2 * canvasPadding);
    }

    public static File getBrandFile(String spaceKey, String resourcePath)
    {
        return BrandPlugin.getBrandFile(getBrand(spaceKey), resourcePath);
    }

    protected static BrandProperties getBrandProperties(String brandName)
    {
        BrandPlugin brandPlugin = BrandPlugin.getPlugin(brandName);
        // When no plugin supplies the brand, plain BrandProperties for that name are used. With no
        // brand name, as when no brand exists, the result is null.
        return brandPlugin != null || brandName == null ? brandPlugin : new BrandProperties(brandName);
    }

    /**
     * Builds the per-space key for brand property caching from BRAND_CACHE_KEY and the space key.
     */
    protected static String getBrandPropertiesCacheKey(String spaceKey)
    {
        return BRAND_CACHE_KEY + spaceKey;
    }

    /**
     * Delegates to BrandProperties for the list of brands that can be chosen.
     */
    public static List<String> getBrands()
    {
        return BrandProperties.getAvailableBrands();
    }

    // Key that is regenerated whenever the caches are reset. It is part of the resource cache keys
    // so that stale copies of Zen resources are not served after a reset.
    public static String getBrowserCacheTweaker()
    {
        // When resetBrowserCacheTweaker has cleared the field, this line calls Zen.safeId again
        // and stores the result, so keys built after a reset differ from the keys built before it.
        if (browserCacheTweaker == null) browserCacheTweaker = Zen.safeId("cachesafe");
        return browserCacheTweaker;
    }

    /**
     * Goes through the page-level settings, so page and blog overrides are already applied to the
     * copy being read.
     */
    public static String getColumnSizesJSON(AbstractPage abstractPage)
    {
        return getSettings(abstractPage).getColumnSizesJSON();
    }

    /**
     * Picks the brand in three steps: the override brand, then the space's own brand, then the
     * default brand. The key is then the tweaker, the brand and the hash of the full file list,
     * for example "t/blue/<hash>". The key has no space key, so spaces that share a brand and
     * resolve to the same file list share one CSS bundle.
     */
    public static String getCssCacheKey(String cssList, AbstractPage page, String spaceKey, ZenThemeSettings settings)
    {
        String brand = BrandProperties.getOverrideBrand();
        if (!Zen.isSet(brand))
        {
            brand = ZenSpace.get(spaceKey).getBrandName();
        }
        if (!Zen.isSet(brand))
        {
            brand = BrandProperties.getDefaultBrandName();
        }
        return getSettingsCacheKey(brand) + "/" + cssList.hashCode();
    }


    public static String getDarkColor(String spaceKey)
    {
        return getSettings(spaceKey).getDarkColor();
    }


    public static String getDarkGrayColor(String spaceKey)
    {
        return getSettings(spaceKey).getDarkGrayColor();
    }

    /**
     * Builds the site-wide settings: properties of the override brand or the default brand first,
     * then the global space flags, then the derived sizes. The space flags come after addAll so
     * they replace brand values with the same keys, and ZEN_SIZES comes last so it reflects the
     * layout numbers the brand supplied.
     */
    public static ZenThemeSettings getDefaultSettings()
    {
        // Initialize settings
        Zen.waitForConfluenceSetupComplete();
        String brandName = BrandProperties.getOverrideBrand();
        // The cache key depends only on the override brand, with an empty suffix when none is set,
        // so every request without an override shares one default instance.
        String cacheKey = "GLOBAL_SETTINGS_DEFAULT_KEY:::" + (Zen.isSet(brandName) ? brandName : "");
        ZenThemeSettings settings = ThemeSettingsCache.get(cacheKey);
        if (settings != null)
        {
            return settings;
        }
        settings = new ZenThemeSettings();

        // Get brand properties
        if (!Zen.isSet(brandName))
        {
            // Brand fallback happens after the cache key is built, so the key still has the empty
            // suffix when the default brand is used.
            brandName = BrandProperties.getDefaultBrandName();
        }
        BrandProperties brand = getBrandProperties(brandName);
        if (brand != null)
        {
            settings.addAll(brand);
        }
        // A null space key gives the global ZenSpace, whose flags fill in the show settings.
        addSettings(settings, ZenSpace.get((String) null));

        // Add other settings
        settings.put(ZEN_SIZES, settings.calculateZenSizesJSON().toString());

        // Add to cache
        ThemeSettingsCache.set(cacheKey, settings);

        // Done
        return settings;
    }

    /**
     * Reads the raw site-wide drafts value from Bandana with a null space. isDraftsUnavailable and
     * isDraftsDisabled interpret it.
     */
    public static String getDraftsDisabledSetting()
    {
        return ZenBandanaManager.getEntry(null, DRAFTS_DISABLED_KEY);
    }


    /**
     * Trimmed to null by the instance getter, so a blank id comes back as null.
     */
    public static String getFontsComId(String spaceKey)
    {
        return getSettings(spaceKey).getFontsComId();
    }


    public static String getFooterSpace(Space aSpace)
    {
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, SPACE_FOOTER_SPACE_KEY);
        return Zen.isSet(key) ? key : null;
    }

    /**
     * A null space makes getSettings(Space) return the default settings.
     */
    public static ZenThemeSettings getGlobalSettings()
    {
        return getSettings((Space) null);
    }


    public static String getHeaderSpace(Space aSpace)
    {
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, SPACE_HEADER_SPACE_KEY);
        return Zen.isSet(key) ? key : null;
    }


    /**
     * Unlike the CSS key, this key has no brand part: "javascript/<tweaker>/<hash of list>". Brand
     * scripts change it only because javascriptBundle includes the brand file names in the list it
     * hashes.
     */
    public static String getJavascriptCacheKey(String javascriptList)
    {
        return "javascript" + "/" + getBrowserCacheTweaker() + "/" + javascriptList.hashCode();
    }


    /**
     * Builds the width pair used in the column JSON, for example (22.4, 22.4) gives
     * {"left":22.4,"right":22.4}.
     */
    public static JSONObject getLeftRightObject(float left, float right)
    {
        JSONObject json = new JSONObject();
        json.put("left", left);
        json.put("right", right);
        return json;
    }


    public static String getLightColor(String spaceKey)
    {
        return getSettings(spaceKey).getLightColor();
    }


    public static String getLightGrayColor(String spaceKey)
    {
        return getSettings(spaceKey).getLightGrayColor();
    }


    /**
     * Resolves the key to a Space and reads the stored logo file name from that space.
     */
    public static String getLogoFromBrand(String spaceKey)
    {
        return getLogoFromBrand(Zen.getSpace(spaceKey));
    }


    public static String getLogoFromBrand(Space aSpace)
    {
        // ZenString.trimToNull turns a blank stored name into null, so callers can test for null
        // alone.
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, LOGO_FROM_BRAND_KEY);
        return ZenString.trimToNull(key);
    }


    /**
     * A space with its own target returns it. With no target and a site default of ".space.home",
     * the space links to its own key. Otherwise the result is null; for example space DOC with no
     * entry and that default gives "DOC".
     */
    public static String getLogoTargetSpace(Space aSpace)
    {
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, SPACE_LOGO_TARGET_KEY);
        if (!Zen.isSet(key) && ".space.home".equals(getSpaceDefaultLogoTarget()))
        {
            return aSpace.getKey();
        }
        return Zen.isSet(key) ? key : null;
    }


    public static String getLogoTargetSpace(String spaceKey)
    {
        return getLogoTargetSpace(Zen.getSpace(spaceKey));
    }


    public static String getMasterSpace(Space aSpace)
    {
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, SPACE_MASTER_SPACE_KEY);
        return Zen.isSet(key) ? key : null;
    }


    public static String getMasterSpace(String spaceKey)
    {
        return getMasterSpace(Zen.getSpace(spaceKey));
    }


    public static int getMaxBreadcrumbsBeforeCollapse(String spaceKey)
    {
        return getSettings(spaceKey).getMaxBreadcrumbsBeforeCollapse();
    }


    public static String getMediumColor(String spaceKey)
    {
        return getSettings(spaceKey).getMediumColor();
    }


    public static String getMediumGrayColor(String spaceKey)
    {
        return getSettings(spaceKey).getMediumGrayColor();
    }


    /**
     * The menu comes from the space's configured menu space, or else from the site master space.
     * With neither configured the result is null.
     */
    public static Page getMenu(String spaceKey)
    {
        String menuSpaceKey = getMenuSpace(Zen.getSpace(spaceKey));
        if (menuSpaceKey == null) menuSpaceKey = getSiteMasterSpaceKey();
        return menuSpaceKey == null ? null : ZenSpace.get(menuSpaceKey).getMenu();
    }


    public static String getMenuSpace(Space aSpace)
    {
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, SPACE_MENU_SPACE_KEY);
        return Zen.isSet(key) ? key : null;
    }

    public static String getPageColumnSizesJSON(String pageIdAsString)
    {
        return getSettings(pageIdAsString).getColumnSizesJSON();
    }

    /**
     * Example: "zenShowTop" becomes "com.alvolor.configuration.page:zenShowTop".
     */
    public static String getPageSettingsKey(String aKey)
    {
        return PAGE_SETTINGS_KEY_ROOT + ":" + aKey;
    }

    /**
     * Uses the same page as both the section and the preview source.
     */
    public static String getPreviewPageTitle(AbstractPage abstractPage)
    {
        return getPreviewPageTitle(abstractPage, abstractPage);
    }

    /**
     * Pages that are not sections keep their own title. For a section, the title comes from the
     * section page if it has a draft, and from previewPage otherwise. The section name parsed from
     * the section's title is then appended, so a title "Guide" with section name "left" gives
     * "Guide (left)".
     */
    public static String getPreviewPageTitle(AbstractPage abstractPage, AbstractPage previewPage)
    {
        if (!PageSection.isPageSection(abstractPage))
        {
            return abstractPage.getTitle();
        }
        String pageTitle =
                Zen.hasDraft(abstractPage)
                        ? abstractPage.getTitle()
                        : previewPage.getTitle();
        String sectionName = PageSection.sectionNameFromTitle(abstractPage.getTitle());
        return (sectionName == null) ? pageTitle : pageTitle + " (" + sectionName + ")";
    }


    public static String getPrimaryColor(String spaceKey)
    {
        return getSettings(spaceKey).getPrimaryColor();
    }

    /**
     * Looks up the space that holds the page and reads the group names stored for it.
     */
    public static String getPublisherGroups(AbstractPage abstractPage)
    {
        return getPublisherGroups(Zen.getSpace(abstractPage));
    }

    public static String getPublisherGroups(Space aSpace)
    {
        return ZenBandanaManager.getEntry(aSpace, PUBLISHER_GROUPS_KEY);
    }

    public static String getSecondaryColor(String spaceKey)
    {
        return getSettings(spaceKey).getSecondaryColor();
    }

    /**
     * Resolves page settings from the page's current version, keyed by brand, space and page id.
     * On a cache miss it copies the space settings, applies the page's or the space's blog design
     * overrides, and recomputes ZEN_SIZES before caching.
     */
    public static ZenThemeSettings getSettings(AbstractPage aPage)
    {
        Zen.waitForConfluenceSetupComplete();
        aPage = Zen.getCurrent(aPage);
        // No page, as for an unknown page id, gets the default settings.
        if (aPage == null) return getDefaultSettings();
        // The page id in this key keeps one page's overrides from being served to another page in
        // the same space.
        String cacheKey = getSettingsCacheKey(aPage, Zen.getSpace(aPage));
        ZenThemeSettings settings = ThemeSettingsCache.get(cacheKey);
        if (settings != null)
        {
            return settings;
        }

        try
        {
            // Timing is recorded only on the cache-miss path, around the work of building the
            // settings.
            Calendar start = Zen.startTimestamp("fetch settings for page " + aPage.getTitle());

            // Start with space settings
            settings = getSettings(Zen.getSpace(aPage)).clone();

            // Page
            if (Zen.isPage(aPage))
            {
                // Content that Zen.isPage accepts is treated as a page. Any other content, which
                // reaches the else branch below, takes the space's blog overrides.
                ZenPage zenPage = ZenPage.get(aPage);
                // Only when the page overrides the design are the seven show flags replaced.
                // Otherwise the copied space values stay.
                if (zenPage.getOverridesDesign())
                {
                    settings.put("zenShowTop", zenPage.getShowTopSection());
                    settings.put("zenShowRightColumn", zenPage.getShowRightColumn());
                    settings.put("zenShowBottom", zenPage.getShowBottomSection());
                    settings.put("zenShowLeftColumn", zenPage.getShowLeftColumn());
                    settings.put("zenShowPageMetaData", zenPage.getShowPageMetaData());
                    settings.put("zenShowLabels", zenPage.getShowLabels());
                    settings.put("zenShowComments", zenPage.getShowComments());
                }
            }

            // Blog
            else
            {
                ZenSpace zenSpace = ZenSpace.get(aPage);
                // Blog overrides are stored on the space, so all blog posts in a space get the
                // same flags.
                if (zenSpace.getBlogOverridesDesign())
                {
                    settings.put("zenShowTop", zenSpace.getShowBlogTopSection());
                    settings.put("zenShowRightColumn", zenSpace.getShowBlogRightColumn());
                    settings.put("zenShowBottom", zenSpace.getShowBlogBottomSection());
                    settings.put("zenShowLeftColumn", zenSpace.getShowBlogLeftColumn());
                    settings.put("zenShowPageMetaData", zenSpace.getShowBlogPageMetaData());
                    settings.put("zenShowLabels", zenSpace.getShowBlogLabels());
                    settings.put("zenShowComments", zenSpace.getShowBlogComments());
                }
            }

            // Add other settings
            settings.put(ZEN_SIZES, settings.calculateZenSizesJSON().toString());

            // Done
            Zen.stopTimestamp("fetch settings for page " + aPage.getTitle(), start);
            ThemeSettingsCache.set(cacheKey, settings);
            return settings;
        }

        // Something went wrong during page pick-up?
        catch (NullPointerException ex)
        {
            // A NullPointerException while building logs a warning and falls back to the default
            // settings. That fallback is not stored under this page's key, so the next request
            // tries again.
            Zen.logError(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + " WARNING: Theme settings requested for a null page", ex);
            return getDefaultSettings();
        }
    }

    /**
     * The space key is used only when there is no page. With a page, its own space decides.
     */
    public static ZenThemeSettings getSettings(AbstractPage aPage, String spaceKey)
    {
        return (aPage == null) ? getSettings(spaceKey) : getSettings(aPage);
    }

    /**
     * An id that matches no page or blog post gives null, and getSettings(AbstractPage) then
     * returns the default settings.
     */
    public static ZenThemeSettings getSettings(long pageId)
    {
        return getSettings(Zen.getPageOrBlogPost(pageId));
    }

    /**
     * Builds space settings in this order: the menu space entry, the brand choice, the brand
     * properties, the space flags, then the sizes. A null space returns the default settings.
     */
    public static ZenThemeSettings getSettings(Space aSpace)
    {
        Zen.waitForConfluenceSetupComplete();

        // Is there a space key?
        if (aSpace == null)
        {
            return getDefaultSettings();
        }

        // Cached?
        String cacheKey = getSettingsCacheKey(aSpace);
        ZenThemeSettings settings = ThemeSettingsCache.get(cacheKey);
        if (settings != null)
        {
            return settings;
        }
        Calendar start = Zen.startTimestamp("fetch settings for space " + aSpace.getKey());

        // Initialize settings
        settings = new ZenThemeSettings();

        // Special settings
        settings.put(SPACE_KEY_FOR_MENU_KEY, getStringProperty(aSpace, SPACE_KEY_FOR_MENU_KEY));

        // Get saved brand
        String brandName = BrandProperties.getOverrideBrand();
        if (!Zen.isSet(brandName))
        {
            brandName = ZenSpace.get(aSpace).getBrandName();
        }
        // A named brand that is not installed is dropped here, so the space falls back to the
        // default brand instead of loading missing properties.
        if (!BrandProperties.isInstalled(brandName))
        {
            brandName = null;
        }
        if (Zen.isSet(brandName))
        {
            // DEFAULT_BRAND_KEY is recorded only for an installed, explicitly chosen brand. When
            // the default brand is used the key stays unset, and isUsingDefaultBrand returns true.
            settings.put(DEFAULT_BRAND_KEY, brandName);
        }
        else
        {
            brandName = BrandProperties.getDefaultBrandName();
        }

        // Get  brand properties
        BrandProperties brand = getBrandProperties(brandName);
        // getBrandProperties returns null only when the brand name is null, in which case no brand
        // values are added.
        if (brand != null)
        {
            settings.addAll(brand);
        }

        // Add space settings
        ZenSpace zenSpace = ZenSpace.get(aSpace);
        // Space flags are added after the brand values so they win where keys overlap.
        addSettings(settings, zenSpace);

        // Add other settings
        settings.put(ZEN_SIZES, settings.calculateZenSizesJSON().toString());

        // Done
        Zen.stopTimestamp("fetch settings for space " + aSpace.getKey(), start);
        ThemeSettingsCache.set(cacheKey, settings);
        return settings;
    }


    public static ZenThemeSettings getSettings(String spaceKey)
    {
        return getSettings(Zen.getSpace(spaceKey));
    }

    /**
     * Example: tweaker "t", brand "blue", space DOC and page 123 give "t/blue/DOC/123". Without a
     * page the last part is left out, which is the space key. The brand comes from the space
     * alone, with no override brand.
     */
    public static String getSettingsCacheKey(AbstractPage aPage, Space space)
    {
        String brand = ZenSpace.get(space).getBrandName();
        if (!Zen.isSet(brand))
        {
            brand = BrandProperties.getDefaultBrandName();
        }
        return getSettingsCacheKey(brand) + "/" + space.getKey() + (aPage == null ? "" : "/" + aPage.getIdAsString());
    }

    public static String getSettingsCacheKey(Space aSpace)
    {
        return getSettingsCacheKey(null, aSpace);
    }

    /**
     * Every settings key and CSS key starts with the tweaker, so a reset changes these keys and
     * stale entries are no longer found.
     */
    public static String getSettingsCacheKey(String brand)
    {
        return getBrowserCacheTweaker() + "/" + brand;
    }

    public static boolean getShowSiteLandingPageBreadcrumb(String spaceKey)
    {
        return getSettings(spaceKey).getShowSiteLandingPageBreadcrumb();
    }


    public static Space getSiteMasterSpace()
    {
        return Zen.getSpace(getSiteMasterSpaceKey());
    }


    public static String getSiteMasterSpaceKey()
    {
        // Read directly from the global Bandana context, without checking whether the value is
        // set.
        return (String) Zen.getBandanaManager().getValue(new ConfluenceBandanaContext(), SITE_MASTER_SPACE_KEY, false);
    }


    /**
     * In developer mode the list is rebuilt on every call. Otherwise it is built once and the same
     * list is returned until resetThemeChoices clears it.
     */
    public static List<String> getSizes()
    {
        if (sizeChoices == null || Zen.isDeveloperMode())
        {
            sizeChoices = new ArrayList<String>();

            sizeChoices.add(SMALL_SIZE);
            sizeChoices.add(MEDIUM_SIZE);
            sizeChoices.add(LARGE_SIZE);
        }
        return sizeChoices;
    }


    public static String getSpaceDefaultLogoTarget()
    {
        return (String) Zen.getBandanaManager().getValue(new ConfluenceBandanaContext(), SPACE_DEFAULT_LOGO_TARGET, false);
    }


    /**
     * Returns the space's own menu key if set, otherwise the site home space key, and otherwise
     * the space key passed in. For example, space DOC with no menu key and no site home gives
     * "DOC".
     */
    public static String getSpaceKeyForMenu(String spaceKey)
    {
        String menuSpaceKey = ZenSpace.get(spaceKey).getSpaceKeyForMenu();
        if (Zen.isSet(menuSpaceKey))
        {
            return menuSpaceKey;
        }
        menuSpaceKey = Zen.getSiteHomeSpaceKey();
        return Zen.isSet(menuSpaceKey) ? menuSpaceKey : spaceKey;
    }

    /**
     * Page values live in the content properties under the prefixed key from getPageSettingsKey.
     * Space values live in Bandana under the plain key.
     */
    protected static String getStringProperty(AbstractPage aPage, String aKey)
    {
        return Zen.getContentPropertyManager().getStringProperty(aPage, getPageSettingsKey(aKey));
    }

    protected static String getStringProperty(Space aSpace, String aKey)
    {
        return ZenBandanaManager.getEntry(aSpace, aKey);
    }

    protected static String getStringProperty(String spaceKey, String aKey)
    {
        return getStringProperty(Zen.getSpace(spaceKey), aKey);
    }


    public static String getTertiaryColor(String spaceKey)
    {
        return getSettings(spaceKey).getTertiaryColor();
    }

    public static String getTypeKitId(String spaceKey)
    {
        return getSettings(spaceKey).getTypeKitId();
    }

    public static String getWhiteColor(String spaceKey)
    {
        return getSettings(spaceKey).getWhiteColor();
    }

    /**
     * Starts from the Confluence Velocity context, adds URLs, the context path and the space key,
     * and then copies in every settings entry. A setting with the same name as one of those
     * entries replaces it because it is put later. "context" holds the page type only when a page
     * is given.
     */
    protected static Context getZenVelocityContext(AbstractPage page, String spaceKey, ZenThemeSettings settings)
    {
        Context velocityContext = ConfluenceVelocityManager.getConfluenceVelocityContext();
        velocityContext.put("zenDirectURL", ThemeResource.directURL());
        velocityContext.put("zenRenderURL", ThemeResource.renderURL());
        velocityContext.put("contextPath", Zen.getContextPath());
        velocityContext.put("spaceKey", spaceKey);
        ContextUtils.putAll(velocityContext, settings.getContextWithSettings());
        if (page != null)
        {
            velocityContext.put("context", page.getType());
        }
        return velocityContext;
    }

    public static boolean hideCommentsForAnonymous(AbstractPage abstractPage)
    {
        // Reads the flag from the page-level settings, so page-level resolution applies. A missing
        // value means comments are not hidden.
        return getSettings(abstractPage).getBoolean(HIDE_COMMENTS_FOR_ANONYMOUS);
    }

    public static boolean hideLabelsForAnonymous(AbstractPage abstractPage)
    {
        return getSettings(abstractPage).getBoolean(HIDE_LABELS_FOR_ANONYMOUS);
    }

    public static String hideToolbarElements(String spaceKey)
    {
        // Returns the raw comma-separated element ids, or null when unset.
        return getSettings(spaceKey).get(TOOLBAR_HIDE_ELEMENTS);
    }

    public static String hideToolbarElementsForAnonymousUsers(String spaceKey)
    {
        return getSettings(spaceKey).get(TOOLBAR_HIDE_ELEMENTS_FOR_ANONYMOUS);
    }

    /**
     * Site-wide comma-separated group names, stored with a null space.
     */
    public static String hideToolbarGroupNames()
    {
        return ZenBandanaManager.getEntry(null, HIDE_TOOLBAR_GROUPS);
    }

    /**
     * Names that Zen.getGroup does not resolve are dropped, so a deleted group in the stored list
     * is ignored instead of being passed to the membership check.
     */
    public static List<String> hideToolbarGroups()
    {
        List<String> groups = new ArrayList<String>();
        List<String> groupNames = ZenString.splitCommaSeparated(hideToolbarGroupNames());
        for (String groupName : groupNames)
        {
            if (Zen.getGroup(groupName) != null)
            {
                groups.add(groupName);
            }
        }
        return groups;
    }

    public static boolean hideToolbarFromUser()
    {
        return hideToolbarFromUser(Zen.getUser());
    }

    /**
     * The toolbar is hidden when the user belongs to any of the existing configured groups.
     */
    public static boolean hideToolbarFromUser(User aUser)
    {
        return Zen.isGroupMember(aUser, hideToolbarGroups());
    }

    /**
     * Per-user flag held in the current user's personal information; toggleDisableEdits flips it.
     */
    public static boolean isDisableEdits()
    {
        return Zen.getPersonalInformationBooleanProperty(DISABLE_EDITS_KEY);
    }


    public static boolean isPageNumbersEnabled(AbstractPage abstractPage)
    {
        // Only content that Zen.isPage accepts can have page numbers; for anything else the space
        // setting is not read.
        return Zen.isPage(abstractPage) && isPageNumbersEnabled(Zen.getSpace(abstractPage));
    }


    public static boolean isPageNumbersEnabled(Space aSpace)
    {
        return ZenBandanaManager.getBooleanEntry(aSpace, SPACE_PAGE_NUMBERS_ENABLED_KEY);
    }

    /**
     * Drafts count as disabled site-wide when they are unavailable, when the site value is
     * "disabled", or when the same entry reads as a true boolean.
     */
    public static boolean isDraftsDisabled()
    {
        if (isDraftsUnavailable()) return true;
        String siteSetting = getDraftsDisabledSetting();
        return DISABLED.equals(siteSetting) || ZenBandanaManager.getBooleanEntry(null, DRAFTS_DISABLED_KEY, false);
    }

    /**
     * Checks unavailability first, then the space, which in turn falls back to the site value.
     */
    public static boolean isDraftsDisabled(AbstractPage abstractPage)
    {
        return isDraftsUnavailable() || isDraftsDisabled(Zen.getSpace(abstractPage));
    }

    public static boolean isDraftsDisabled(String spaceKey)
    {
        return isDraftsDisabled(Zen.getSpace(spaceKey));
    }


    /**
     * An explicit space value takes precedence over the site value: it disables drafts when it
     * reads as boolean true or equals "disabled" in any case. With no space value the site-wide
     * rule decides. Site-level unavailability disables drafts regardless of the space.
     */
    public static boolean isDraftsDisabled(Space aSpace)
    {
        if (isDraftsUnavailable()) return true;
        String setting = getDraftsDisabled(aSpace);
        if (!Zen.isSet(setting)) return isDraftsDisabled();
        return BrandProperties.booleanValue(setting) || DISABLED.equalsIgnoreCase(setting);
    }

    public static boolean isDraftSharingEnabled(AbstractPage abstractPage)
    {
        return isDraftSharingEnabled(Zen.getSpace(abstractPage));
    }

    public static boolean isDraftSharingEnabled(String spaceKey)
    {
        return isDraftSharingEnabled(Zen.getSpace(spaceKey));
    }
    /**
     * Reads the space's Bandana entry as a boolean.
     */
    public static boolean isDraftSharingEnabled(Space aSpace)
    {
        return ZenBandanaManager.getBooleanEntry(aSpace, SPACE_DRAFT_SHARING_ENABLED_KEY);
    }

    /**
     * Exact comparison with "unavailable" on the site-wide drafts value.
     */
    public static boolean isDraftsUnavailable()
    {
        return UNAVAILABLE.equals(getDraftsDisabledSetting());
    }


    /**
     * Defaults to true when the site value is missing.
     */
    public static boolean isPerformanceOptimized()
    {
        return ZenBandanaManager.getBooleanEntry(null, PERFORMANCE_OPTIMIZATION_ENABLED_KEY, true);
    }


    public static boolean isQuickSearchSpaceOnly()
    {
        // Site-wide value, false when missing.
        return ZenBandanaManager.getBooleanEntry(null, QUICK_SEARCH_SPACE_ONLY_ENABLED_KEY, false);
    }


    public static boolean isQuickSearchSpaceOnly(String spaceKey)
    {
        return isQuickSearchSpaceOnly(Zen.getSpace(spaceKey));
    }


    /**
     * A space value is used when set and counts as enabled when it reads as boolean true or equals
     * "enabled" in any case. An unset value or a null space falls back to the site-wide value.
     */
    public static boolean isQuickSearchSpaceOnly(Space aSpace)
    {
        String setting = getQuickSearchSpaceOnly(aSpace);
        if (!Zen.isSet(setting)) return isQuickSearchSpaceOnly();
        return BrandProperties.booleanValue(setting) || ENABLED.equalsIgnoreCase(setting);
    }

    public static boolean isUsingBrand(String spaceKey, String brandName)
    {
        // True only for a Zen space whose resolved brand name matches, ignoring case. An unset
        // brand name never matches.
        return Zen.isZen(spaceKey) && Zen.isSet(brandName) && brandName.equalsIgnoreCase(getSettings(spaceKey).getBrandName());
    }

    public static boolean isUsingDefaultBrand(String spaceKey)
    {
        // Also requires a Zen space, then checks that no brand was recorded in DEFAULT_BRAND_KEY.
        return Zen.isZen(spaceKey) && getSettings(spaceKey).isUsingDefaultBrand();
    }

    public static boolean isUsingSiteMenu(String spaceKey)
    {
        // The space uses the site menu when its resolved menu space is the site home space,
        // ignoring case.
        String menuSpace = getSpaceKeyForMenu(spaceKey);
        return Zen.isSet(menuSpace) && menuSpace.equalsIgnoreCase(Zen.getSiteHomeSpaceKey());
    }

    /**
     * Returns a cache key, not script text. Main and plugin scripts go into one bundle stored
     * under that key, and brand scripts go into a second entry under the key plus "-brandjs". The
     * brand file names are part of the hashed list, so a brand change produces a new key.
     */
    public static String javascriptBundle(String javascriptList, String pageIdAsString, String spaceKey)
    {
        // Javascript extra files
        String javascriptFromPlugins = javascriptFilesForZenPlugins();
        String javascriptFromBrand = javascriptFiles(pageIdAsString, spaceKey);

        // Return the cached bundle if there is one
        String cacheKey = getJavascriptCacheKey(javascriptList + " " + javascriptFromPlugins + " " + javascriptFromBrand);
        String bundle = ThemeCssCache.get(cacheKey);
        // Only the main bundle is checked. If it is cached, the brand entry is assumed to have
        // been stored with it and is not rebuilt.
        if (bundle != null)
        {
            return cacheKey;
        }

        // Add main javascript files
        StringBuilder buffer = new StringBuilder(500000);
        readJavascriptFiles(buffer, javascriptList, spaceKey, ZEN_FILE_SOURCE);
        readJavascriptFiles(buffer, javascriptFromPlugins, spaceKey, ZEN_PLUGIN_FILE_SOURCE);

        // Cache files
        ThemeCssCache.set(cacheKey, buffer.toString());

        // Brand javascript
        StringBuilder brandBuffer = new StringBuilder(50000);
        readJavascriptFiles(brandBuffer, javascriptFromBrand, spaceKey, ZEN_BRAND_FILE_SOURCE);
        ThemeCssCache.set(brandJavaScriptCacheKey(cacheKey), brandBuffer.toString());

        // Done
        return cacheKey;
    }

    /**
     * TextUtils.noNull turns an unset list into an empty string, which the split in
     * readJavascriptFiles handles as no files.
     */
    public static String javascriptFiles(AbstractPage page, String spaceKey)
    {
        return TextUtils.noNull(getSettings(page, spaceKey).getJavascriptFiles());
    }

    public static String javascriptFiles(String pageIdAsString, String spaceKey)
    {
        return javascriptFiles(Zen.getPageOrBlogPost(pageIdAsString), spaceKey);
    }

    /**
     * Each plugin module's script names are prefixed with the module's resource location and "/".
     * For example, location m with scripts a and b contributes m/a and m/b. readJavascriptFiles
     * later splits at that first "/". Modules without a script list are skipped.
     */
    public static String javascriptFilesForZenPlugins()
    {
        ZenList fullNames = new ZenList();

        // Accumulate file names
        for (ZenModuleDescriptor zenModule : Zen.getZenPluginModules())
        {
            String scriptList = zenModule.getScriptsFileList();
            if (!Zen.isSet(scriptList))
            {
                continue;
            }
            for (String file : ZenString.split(scriptList))
            {
                fullNames.add(zenModule.getZenResourceLocation() + "/" + file);
            }
        }
        return fullNames.join();
    }

    /**
     * Reads the landing space key from the space settings; an unset value is returned as null.
     */
    public static String landingSpaceKey(String spaceKey)
    {
        String brandLanding = getSettings(spaceKey).get(LANDING_SPACE_KEY);
        return Zen.isSet(brandLanding) ? brandLanding : null;
    }

    public static String mainColumnWidth(AbstractPage aPage)
    {
        return getSettings(aPage).getMainColumnWidth();
    }

    /**
     * A null settings object gives null. On the home page a set home override wins. Otherwise the
     * page override is trimmed to null, so "" or spaces also give null.
     */
    public static String overrideSize(AbstractPage abstractPage, ZenThemeSettings settings)
    {
        if (settings == null) return null;
        if (Zen.isHomePage(abstractPage) && Zen.isSet(settings.get(OVERRIDE_HOME_PAGE_WIDTH_KEY)))
                   return settings.get(OVERRIDE_HOME_PAGE_WIDTH_KEY);
        return ZenString.trimToNull(settings.get(OVERRIDE_PAGE_WIDTH_KEY));
    }


    /**
     * The bottom section page is looked up only when the resolved settings show it; otherwise
     * null. The other three section lookups follow the same rule.
     */
    public static Page pageExtraBottom(AbstractPage aPage)
    {
        return getSettings(aPage).getShowBottom() ? PageSection.getPageSection(aPage, "bottom") : null;
    }


    public static Page pageExtraLeft(AbstractPage aPage)
    {
        return getSettings(aPage).getShowLeftColumn() ? PageSection.getPageSection(aPage, "left") : null;
    }


    public static Page pageExtraRight(AbstractPage aPage)
    {
        return getSettings(aPage).getShowRightColumn() ? PageSection.getPageSection(aPage, "right") : null;
    }


    public static Page pageExtraTop(AbstractPage aPage)
    {
        return getSettings(aPage).getShowTop() ? PageSection.getPageSection(aPage, "top") : null;
    }

    /**
     * Splits the stored preload image list with ZenString.split.
     */
    public static List preloadImages(String spaceKey)
    {
        return getSettings(spaceKey).getPreloadImages();
    }

    /**
     * The path is the directory, the file separator and the file name inside the space's brand. A
     * missing file raises FileNotFoundException with the full path instead of failing later in
     * ZenFile.readFile.
     */
    public static String readBrandFile(String spaceKey, String directory, String filename) throws Exception
    {
        File brandFile = getBrandFile(spaceKey, directory + ZenFile.separator() + filename);
        if (!brandFile.exists())
        {
            throw new FileNotFoundException("Brand file not found: " + brandFile.getAbsolutePath());
        }
        return ZenFile.readFile(brandFile);
    }

    /**
     * Splits the name at its first "/": "m/x" gives location "m/" and name "x", so the resource is
     * "m/css/x.css", and a plain "x" gives "css/x.css". The source then decides how the file is
     * read. Any failure is logged and the file is skipped, so one bad file leaves the rest of the
     * bundle intact.
     */
    protected static void readCssFile(StringBuilder buffer, String spaceKey, Context velocityContext, String source, String cssFilename)
    {
        String filePath = "";
        String extraResourceLocation = "";
        int split = cssFilename.indexOf("/");
        if (split != -1)
        {
            extraResourceLocation = cssFilename.substring(0, split + 1);
            cssFilename = cssFilename.substring(split + 1);
        }
        String resourcePath = extraResourceLocation + "css/" + cssFilename + ".css";
        filePath = ThemeResource.getServerFileLocation(resourcePath);
        String contents = null;
        try
        {
            if (ZEN_FILE_SOURCE.equals(source))
            {
                // In developer mode Zen files are read from disk and must exist. Otherwise they
                // come from the classpath at the same server path.
                if (Zen.isDeveloperMode() && !new File(filePath).exists())
                {
                    throw new Exception("File not found: " + filePath);
                }
                contents =
                        Zen.isDeveloperMode()
                                ? ZenFile.readFile(filePath)
                                : ZenFile.readInputStream(ClassLoaderUtils.getResourceAsStream(filePath, ZenThemeSettings.class));
            }
            else if (ZEN_PLUGIN_FILE_SOURCE.equals(source))
            {
                // Plugin files are read from disk in developer mode and otherwise through the
                // plugin accessor by resource path, not by server path.
                contents =
                        Zen.isDeveloperMode()
                                ? ZenFile.readFile(filePath)
                                : ZenFile.readInputStream(Zen.getPluginAccessor().getDynamicResourceAsStream(resourcePath));
            }
            else if (ZEN_BRAND_FILE_SOURCE.equals(source))
            {
                // Brand files always come from the space's brand directory, in every mode.
                File brandFile = getBrandFile(spaceKey, resourcePath);
                if (!brandFile.exists())
                {
                    throw new Exception("File not found: " + brandFile.getAbsolutePath());
                }
                contents = ZenFile.readFile(brandFile);
            }
        }
        catch (Exception ex)
        {
            Zen.logError("Failed to read CSS file in " + source + ": " + filePath);
            return;
        }
        // The banner names the file without its location prefix, so "m/x" is labeled "x.css".
        buffer.append("\n\n" + "/********************\n " + cssFilename + ".css \n********************/" + "\n\n");
        // Each file is rendered as a Velocity template with the settings context before it is
        // appended.
        buffer.append(VelocityUtils.getRenderedContent(contents, velocityContext));
        buffer.append("\n\n");
    }

    /**
     * The Velocity extras are read again on every call, so a CSS bundle built from three sources
     * reads them three times. The listed files follow in their given order.
     */
    protected static void readCssFiles(StringBuilder buffer, String cssList, String spaceKey, Context velocityContext, String source)
    {
        // Load velocity snippet files first so they can be used in rest of code
        for (String filename : ZenString.split(VELOCITY_EXTRAS_FOR_CSS))
        {
            readCssFile(buffer, spaceKey, velocityContext, ZEN_FILE_SOURCE, filename);
        }

        // Load all specified files, in order
        for (String filename : ZenString.split(cssList))
        {
            readCssFile(buffer, spaceKey, velocityContext, source, filename);
        }
    }


    /**
     * Uses the same location splitting and source rules as readCssFile, with scripts/ and .js
     * instead of css/ and .css. The text is appended without Velocity rendering. A failed file is
     * logged and skipped with continue.
     */
    protected static void readJavascriptFiles(StringBuilder buffer, String javascriptList, String spaceKey, String source)
    {
        for (String filename : ZenString.split(javascriptList))
        {
            String filePath = "";

            // See if the file is in an extra path
            String extraResourceLocation = "";
            int split = filename.indexOf("/");
            if (split != -1)
            {
                extraResourceLocation = filename.substring(0, split + 1);
                filename = filename.substring(split + 1);
            }
            String resourcePath = extraResourceLocation + "scripts/" + filename + ".js";
            filePath = ThemeResource.getServerFileLocation(resourcePath);

            String contents = null;
            try
            {
                if (ZEN_FILE_SOURCE.equals(source))
                {
                    if (Zen.isDeveloperMode())
                    {
                        if (!new File(filePath).exists())
                        {
                            throw new Exception("File not found: " + filePath);
                        }
                        contents = ZenFile.readFile(filePath);
                    }
                    else
                    {
                        contents = ZenFile.readInputStream(ClassLoaderUtils.getResourceAsStream(filePath, ZenThemeSettings.class));
                    }
                }
                else if (ZEN_PLUGIN_FILE_SOURCE.equals(source))
                {
                    contents =
                            Zen.isDeveloperMode()
                                    ? ZenFile.readFile(filePath)
                                    : ZenFile.readInputStream(Zen.getPluginAccessor().getDynamicResourceAsStream(resourcePath));
                }
                else if (ZEN_BRAND_FILE_SOURCE.equals(source))
                {
                    File brandFile = getBrandFile(spaceKey, resourcePath);
                    if (!brandFile.exists())
                    {
                        throw new Exception("File not found: " + brandFile.getAbsolutePath());
                    }
                    contents = ZenFile.readFile(brandFile);
                }
            }
            catch (Exception ex)
            {
                Zen.logError("Failed to read JavaScript file in " + source + ": " + filePath);
                continue;
            }
            buffer.append("\n\n" + "/********************\n " + filename + ".js \n********************/" + "\n\n");
            buffer.append(contents);
        }
    }

    /**
     * Renders the given template with the same context as the CSS bundles, plus the brand's
     * properties before substitution as JSON and the list of built-in brands.
     */
    public static String renderWithBrandSettings(String filePathName, AbstractPage page, String spaceKey) throws IOException
    {
        ZenThemeSettings settings = getSettings(page, spaceKey);
        Context velocityContext = getZenVelocityContext(page, spaceKey, settings);
        velocityContext.put("brandPropertiesJSON", settings.toJSONBeforeSubstitution().toString());
        velocityContext.put("builtInBrands", BrandPlugin.BUILT_IN_BRANDS);
        return Zen.renderWithVelocityContext(filePathName, velocityContext);
    }

    public static boolean requireLabel(String spaceKey)
    {
        return getSettings(spaceKey).getBoolean(REQUIRE_LABEL_KEY);
    }

    /**
     * The next getBrowserCacheTweaker call creates a new id.
     */
    protected static void resetBrowserCacheTweaker()
    {
        browserCacheTweaker = null;
    }

    /**
     * Clears brands, choice lists, the tweaker and each settings, CSS, macro editor, sprite, brand
     * override and section cache, so the next requests rebuild from stored data.
     */
    public static void resetCaches()
    {
        BrandPlugin.resetBrands();
        resetThemeChoices();
        resetBrowserCacheTweaker();
        ThemeSettingsCache.resetSettingsCache();
        ThemeCssCache.resetCssCache();
        MacroEditorProperties.resetCaches();
        SpriteMaker.resetCache();
        BrandProperties.resetBrandOverridesCache();
        ZenSectionCache.resetCache();
    }

    /**
     * Sets the lists back to null so their getters rebuild them.
     */
    protected static void resetThemeChoices()
    {
        brandChoices = null;
        layoutChoices = null;
        sizeChoices = null;
        trimLevelChoices = null;
    }


    /**
     * Like the other per-space setters below, it does nothing for a null space and saves the value
     * to Bandana as given.
     */
    public static void setAdminNoticeSpace(Space aSpace, String spaceKey)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_ADMIN_NOTICE_SPACE_KEY, spaceKey);
    }

    public static void setBlogMasterSpace(Space aSpace, String spaceKey)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_BLOG_MASTER_SPACE_KEY, spaceKey);
    }


    /**
     * Saves the brand and then clears all caches, so settings and bundles built with the old brand
     * are not reused.
     */
    public static void setBrand(String spaceKey, String brandName)
    {
        ZenSpace.get(spaceKey).setBrandName(brandName);
        resetCaches();
    }

    /**
     * Stored for the current user only.
     */
    public static void setCurrentSizeChoice(String aSize)
    {
        Zen.setPersonalInformationTextProperty(SIZE_KEY, aSize);
    }


    /**
     * Saved with a null space, which is the site-wide entry that getDraftsDisabledSetting reads.
     */
    public static void setDraftsDisabled(String isDisabled)
    {
        ZenBandanaManager.saveEntry(null, DRAFTS_DISABLED_KEY, isDisabled);
    }

    public static void setDraftSharingEnabled(Space aSpace, String isEnabled)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_DRAFT_SHARING_ENABLED_KEY, isEnabled);
    }


    public static void setDraftSharingUsername(Space aSpace, String username)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_DRAFT_SHARING_USERNAME_KEY, username);
    }


    public static void setDraftsDisabled(Space aSpace, String isDisabled)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, DRAFTS_DISABLED_KEY, isDisabled);
    }

    public static void setFooterSpace(Space aSpace, String spaceKey)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_FOOTER_SPACE_KEY, spaceKey);
    }


    public static void setHeaderSpace(Space aSpace, String spaceKey)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_HEADER_SPACE_KEY, spaceKey);
    }

    /**
     * Stores the comma-separated list that hideToolbarGroups later filters against existing
     * groups.
     */
    public static void setHideToolbarGroupNames(String groups)
    {
        ZenBandanaManager.saveEntry(null, HIDE_TOOLBAR_GROUPS, groups);
    }


    public static void setLogoFromBrand(Space aSpace, String filename)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, LOGO_FROM_BRAND_KEY, filename);
    }


    public static void setLogoTargetSpace(Space aSpace, String targetSpaceKey)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_LOGO_TARGET_KEY, targetSpaceKey);
    }


    public static void setLogoTargetSpace(String spaceKey, String targetSpaceKey)
    {
        setLogoTargetSpace(Zen.getSpace(spaceKey), targetSpaceKey);
    }

    public static void setMasterSpace(Space aSpace, String spaceKey)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_MASTER_SPACE_KEY, spaceKey);
    }

    public static void setMenuSpace(Space aSpace, String spaceKey)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_MENU_SPACE_KEY, spaceKey);
    }


    public static void setPageNumbersEnabled(Space aSpace, String isEnabled)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, SPACE_PAGE_NUMBERS_ENABLED_KEY, isEnabled);
    }


    /**
     * Site-wide value, read back with true as its default.
     */
    public static void setPerformanceOptimized(String isEnabled)
    {
        ZenBandanaManager.saveEntry(null, PERFORMANCE_OPTIMIZATION_ENABLED_KEY, isEnabled);
    }

    public static void setPublisherGroups(Space aSpace, String groupNames)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, PUBLISHER_GROUPS_KEY, groupNames);
    }


    public static void setQuickSearchSpaceOnly(String isEnabled)
    {
        ZenBandanaManager.saveEntry(null, QUICK_SEARCH_SPACE_ONLY_ENABLED_KEY, isEnabled);
    }


    public static void setQuickSearchSpaceOnly(Space aSpace, String isEnabled)
    {
        if (aSpace == null) return;
        ZenBandanaManager.saveEntry(aSpace, QUICK_SEARCH_SPACE_ONLY_ENABLED_KEY, isEnabled);
    }


    /**
     * An unset key deletes the entry instead of saving it, so getSiteMasterSpaceKey then finds no
     * value.
     */
    public static void setSiteMasterSpaceKey(String spaceKey)
    {
        if (Zen.isSet(spaceKey))
        {
            ZenBandanaManager.saveEntry(null, SITE_MASTER_SPACE_KEY, spaceKey);
        }
        else
        {
            ZenBandanaManager.deleteEntry(null, SITE_MASTER_SPACE_KEY);
        }
    }


    public static void setSpaceDefaultLogoTarget(String defaultSetting)
    {
        ZenBandanaManager.saveEntry(null, SPACE_DEFAULT_LOGO_TARGET, defaultSetting);
    }

    /**
     * Saves and then clears all caches, because the menu key is copied into cached space settings.
     */
    public static void setSpaceKeyForMenu(String spaceKey, String spaceKeyForMenu)
    {
        ZenSpace.get(spaceKey).setSpaceKeyForMenu(spaceKeyForMenu);
        resetCaches();
    }


    /**
     * Resolves the current version first, so the property lands on the same page that
     * getSettings(AbstractPage) resolves.
     */
    protected static void setStringProperty(AbstractPage aPage, String aKey, String aValue)
    {
        aPage = Zen.getCurrent(aPage);
        Zen.getContentPropertyManager().setStringProperty(aPage, getPageSettingsKey(aKey), aValue);
    }

    /**
     * Space properties go to Bandana under the plain key, without the page prefix.
     */
    protected static void setStringProperty(String spaceKey, String aKey, String aValue)
    {
        ZenBandanaManager.saveEntry(Zen.getSpace(spaceKey), aKey, aValue);
    }


    /**
     * Per-user preference, read back by doesUserWantFullWidth.
     */
    public static void setUserWantsFullWidth(boolean fullWidth)
    {
        Zen.setPersonalInformationBooleanProperty(ZenThemeSettings.FULL_WIDTH_KEY, fullWidth);
    }

    public static boolean showBookmarksMenu(String spaceKey)
    {
        // Anonymous users never get the bookmarks menu. Other users get it unless the space
        // settings suppress it.
        return !Zen.isAnonymousUser() && !getSettings(spaceKey).getBoolean(SUPPRESS_BOOKMARKS_KEY);
    }

    public static boolean showDashboardToAllUsers(String spaceKey)
    {
        return getSettings(spaceKey).getBoolean(SHOW_DASHBOARD_TO_ALL_USERS, false);
    }

    public static boolean showHeaderEverywhere()
    {
        // Read from the default settings only, so a per-space value has no effect here.
        return getDefaultSettings().getBoolean(SHOW_HEADER_EVERYWHERE_KEY, false);
    }


    public static boolean showSpaceSidebarByDefault(String spaceKey)
    {
        // True when the space settings leave this unset.
        return getSettings(spaceKey).getBoolean(SHOW_SPACE_SIDEBAR_DEFAULT, true);
    }

    public static boolean showToolbarByDefault(String spaceKey)
    {
        return getSettings(spaceKey).getBoolean(TOOLBAR_SHOW_DEFAULT, true);
    }

    /**
     * An element is shown unless its id is in the comma-separated hide list; for example
     * "search,profile" hides "search" but shows "help". An unset list shows everything.
     */
    public static boolean showToolbarElement(String spaceKey, String elementId)
    {
        String hideElements = hideToolbarElements(spaceKey);
        return !Zen.isSet(hideElements) || !ZenString.split(hideElements, ",").contains(elementId);
    }

    public static boolean showToolbarToAnonymousUsers(String spaceKey)
    {
        return getSettings(spaceKey).getBoolean(TOOLBAR_ENABLE_FOR_ANONYMOUS_USERS, true);
    }

    /**
     * Like the welcome message below, this is a site-wide choice read from the default settings.
     */
    public static boolean showToolbarUserName()
    {
        return getDefaultSettings().getBoolean(SHOW_USER_NAME_ON_TOOLBAR, false);
    }

    public static boolean showWelcomeMessage()
    {
        return getDefaultSettings().getBoolean(SHOW_WELCOME_MESSAGE, false);
    }

    public static boolean suppressBlogListNavigator(AbstractPage abstractPage)
    {
        return getSettings(abstractPage).getBoolean(SUPPRESS_BLOG_LIST_NAVIGATOR);
    }

    /**
     * Flips the current user's flag based on its present value.
     */
    public static void toggleDisableEdits()
    {
        Zen.setPersonalInformationBooleanProperty(DISABLE_EDITS_KEY, !isDisableEdits());
    }

    public static boolean useClassicMetadataFormat(String spaceKey)
    {
        return getSettings(spaceKey).getBoolean(USE_CLASSIC_METADATA_FORMAT, false);
    }

    /**
     * Copies the space's show flags and page number formatting into the settings, replacing brand
     * values with the same keys.
     */
    protected static void addSettings(ZenThemeSettings themeSettings, ZenSpace zenSpace)
    {
        themeSettings.put(SHOW_MENU_KEY, zenSpace.getShowMenu());
        themeSettings.put(SHOW_TOP_KEY, zenSpace.getShowTopSection());
        themeSettings.put(SHOW_RIGHT_COLUMN_KEY, zenSpace.getShowRightColumn());
        themeSettings.put(SHOW_BOTTOM_KEY, zenSpace.getShowBottomSection());
        themeSettings.put(SHOW_LEFT_COLUMN_KEY, zenSpace.getShowLeftColumn());
        themeSettings.put(SHOW_FOOTER_KEY, zenSpace.getShowFooter());
        themeSettings.put(SHOW_PAGE_TURNERS_KEY, zenSpace.getShowPageTurners());
        themeSettings.put(SHOW_PAGE_NUMBERS_KEY, zenSpace.getShowPageNumbers());
        themeSettings.put(END_PAGE_NUMBER_WITH_DELIMITER_KEY, zenSpace.getEndPageNumbersWithDelimiter());
        themeSettings.put(PAGE_NUMBER_DELIMITER_KEY, zenSpace.getPageNumberDelimiter());
        themeSettings.put(PAGE_NUMBER_SEPARATOR_KEY, zenSpace.getPageNumberSeparator());
        themeSettings.put(SHOW_PAGE_META_DATA_KEY, zenSpace.getShowPageMetaData());
        themeSettings.put(SHOW_LABELS_KEY, zenSpace.getShowLabels());
        themeSettings.put(SHOW_COMMENTS_KEY, zenSpace.getShowComments());
    }


    public static boolean alwaysShowEditButtons(String spaceKey)
    {
        // A missing value means edit buttons are not forced.
        return getSettings(spaceKey).getBoolean(ALWAYS_SHOW_EDIT_BUTTONS, false);
    }

    public static int blogPostSummaryLimit(AbstractPage aPage)
    {
        return getSettings(aPage).getBlogPostSummaryLimit();
    }


    /**
     * Defaults to 150 when the value is missing or not an integer.
     */
    public static int blogPostSummaryLimit(String spaceKey)
    {
        return getSettings(spaceKey).getBlogPostSummaryLimit();
    }

    /**
     * Finds the page by id and, if no space key is given, takes it from the page. It resolves
     * settings, collects plugin and brand CSS for the media type, and returns a cache key. On a
     * miss it renders Zen, plugin and brand files in that order into one bundle. Brand files come
     * last, so at equal specificity their rules take effect over the earlier ones.
     */
    public static String cssBundle(String mediaType, String cssList, String pageIdAsString, String spaceKey)
    {
        // Find page and space
        AbstractPage page = Zen.getPageOrBlogPost(pageIdAsString);

        // Find space
        if (page != null && !Zen.isSet(spaceKey))
        {
            spaceKey = Zen.getSpaceKey(page);
        }

        // Settings
        ZenThemeSettings settings = getSettings(page, spaceKey);

        // Extra CSS files
        String cssFilesForZenPlugins = cssFilesForZenPlugins(mediaType);
        // "print" (any case) selects the brand's print list; any other media type uses the
        // all-media list.
        String cssFilesForBrand =
                "print".equalsIgnoreCase(mediaType)
                        ? cssFilesForPrintMedia(pageIdAsString, spaceKey)
                        : cssFilesForAllMedia(pageIdAsString, spaceKey);

        // Return the cached bundle if there is one
        String cacheKey = getCssCacheKey(cssList + " " + cssFilesForZenPlugins + " " + cssFilesForBrand, page, spaceKey, settings);
        String bundle = ThemeCssCache.get(cacheKey);
        if (bundle != null) {
            return cacheKey;
        }

        // Add CSS files
        StringBuilder buffer = new StringBuilder(500000);
        // The Velocity context is built only on a cache miss, since only rendering needs it.
        Context velocityContext = getZenVelocityContext(page, spaceKey, settings);
        readCssFiles(buffer, cssList, spaceKey, velocityContext, ZEN_FILE_SOURCE);
        readCssFiles(buffer, cssFilesForZenPlugins, spaceKey, velocityContext, ZEN_PLUGIN_FILE_SOURCE);
        readCssFiles(buffer, cssFilesForBrand, spaceKey, velocityContext, ZEN_BRAND_FILE_SOURCE);

        // Cache files
        ThemeCssCache.set(cacheKey, buffer.toString());
        return cacheKey;
    }


    /**
     * TextUtils.noNull turns an unset list into an empty string.
     */
    public static String cssFilesForAllMedia(AbstractPage page, String spaceKey)
    {
        return TextUtils.noNull(getSettings(page, spaceKey).getCssFilesForAllMedia());
    }

    public static String cssFilesForAllMedia(String pageIdAsString, String spaceKey)
    {
        return cssFilesForAllMedia(Zen.getPageOrBlogPost(pageIdAsString), spaceKey);
    }


    public static String cssFilesForPrintMedia(AbstractPage page, String spaceKey)
    {
        return TextUtils.noNull(getSettings(page, spaceKey).getCssFilesForPrintMedia());
    }


    public static String cssFilesForPrintMedia(String pageIdAsString, String spaceKey)
    {
        return cssFilesForPrintMedia(Zen.getPageOrBlogPost(pageIdAsString), spaceKey);
    }


    /**
     * Only "all" and "print" (any case) select a module list. For any other media type every
     * module is skipped, giving an empty result. Names are prefixed with the module's resource
     * location, as for scripts.
     */
    public static String cssFilesForZenPlugins(String mediaType)
    {
        ZenList fullNames = new ZenList();

        // Accumulate file names
        for (ZenModuleDescriptor zenModule : Zen.getZenPluginModules())
        {
            String cssList = null;
            if ("all".equalsIgnoreCase(mediaType))
            {
                cssList = zenModule.getCssAllMediaFileList();
            }
            else if ("print".equalsIgnoreCase(mediaType))
            {
                cssList = zenModule.getCssPrintMediaFileList();
            }
            if (!Zen.isSet(cssList))
            {
                continue;
            }
            for (String file : ZenString.split(cssList))
            {
                fullNames.add(zenModule.getZenResourceLocation() + "/" + file);
            }
        }
        return fullNames.join();
    }

    /**
     * Returns the brand's ignore list for the page or space, with an unset value turned into an
     * empty string.
     */
    public static String cssFilesIgnore(AbstractPage page, String spaceKey)
    {
        return TextUtils.noNull(getSettings(page, spaceKey).getCSSFilesIgnore());
    }

    public static String cssFilesIgnore(String pageIdAsString, String spaceKey)
    {
        return cssFilesIgnore(Zen.getPageOrBlogPost(pageIdAsString), spaceKey);
    }

    public static boolean enablePreloadImages(String spaceKey)
    {
        return getSettings(spaceKey).enablePreloadImages();
    }


    public String getBackgroundColor()
    {
        return get(ZenThemeSettings.BACKGROUND_COLOR);
    }


    /**
     * Like the other space-key getters, it returns null for a null space or an unset entry.
     */
    public static String getBlogMasterSpace(Space aSpace)
    {
        if (aSpace == null) return null;
        String key = ZenBandanaManager.getEntry(aSpace, SPACE_BLOG_MASTER_SPACE_KEY);
        return Zen.isSet(key) ? key : null;
    }

    /**
     * Goes through full space settings, so the override brand, the installed check and the default
     * brand fallback all apply.
     */
    public static String getBrand(Space aSpace)
    {
        return getSettings(aSpace).getBrandName();
    }

    public static String getBrand(String spaceKey)
    {
        return getBrand(Zen.getSpace(spaceKey));
    }

    public static String javascriptFilesIgnore(AbstractPage page, String spaceKey)
    {
        return TextUtils.noNull(getSettings(page, spaceKey).getJavascriptFilesIgnore());
    }

    public static String javascriptFilesIgnore(String pageIdAsString, String spaceKey)
    {
        return javascriptFilesIgnore(Zen.getPageOrBlogPost(pageIdAsString), spaceKey);
    }

    /**
     * Seeds menu widths and the blog summary limit. Brand values and copied maps added later
     * replace these when they share keys.
     */
    protected ZenThemeSettings()
    {
        put("zenToolbarMenuWidth", "146px");
        put("zenTabDropDownMenuWidth", "150px");
        put("zenSlideOffMenuIndent", "186px");
        put(BLOG_POST_SUMMARY_LIMIT_KEY, "150");
    }


    /**
     * Copies every entry from the theme properties; existing entries with the same keys are
     * overwritten.
     */
    public void addAll(ThemeProperties themeProperties)
    {
        getSettings().putAll(themeProperties.getSettings());
    }

    public boolean brandOverridesGlobalLogo()
    {
        return getBoolean(BRAND_OVERRIDES_GLOBAL_LOGO_KEY);
    }

    /**
     * Combines the canvas, border, padding, margin and column values into one JSON. With all
     * defaults, the canvas gives width 1120, gutter 18, margin 32, padding 21 and available width
     * 1078.
     */
    public JSONObject calculateZenSizesJSON()
    {
        JSONObject json = new JSONObject();
        json.put("canvas", getCanvasSizeObject());
        json.put("borderWidth", getBorderWidth());
        json.put("sectionPadding", getSectionPaddingObject());
        json.put("sectionMargin", getSectionMarginObject());
        json.put("column", getColumnSizeObject());
        return json;
    }

    @Override
    public ZenThemeSettings clone()
    {
        // A fresh map gets every entry of this one, so later puts on the copy leave the original
        // unchanged. The values themselves are shared, and they are Strings or Booleans.
        ZenThemeSettings clone = new ZenThemeSettings();
        clone.getSettings().putAll(getSettings());
        return clone;
    }

    public boolean enablePreloadImages()
    {
        // True when the value is missing or blank.
        return getBoolean(ZenThemeSettings.ENABLE_PRELOAD_IMAGES_KEY, true);
    }


    /**
     * Casts to String, so a key holding a Boolean must be read with getBoolean instead.
     */
    public String get(String key)
    {
        return (String) getSettings().get(key);
    }


    /**
     * Defaults to 150, the same value the constructor seeds.
     */
    public int getBlogPostSummaryLimit()
    {
        return getInteger(BLOG_POST_SUMMARY_LIMIT_KEY, 150);
    }


    public boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }


    /**
     * A missing value or a String that Zen.isSet rejects gives the default. A Boolean is returned
     * as is, and any other String is parsed by ThemeProperties.booleanValue.
     */
    public boolean getBoolean(String key, boolean defaultValue)
    {
        Object value = getSettings().get(key);
        return (value == null || (value instanceof String && !Zen.isSet((String) value)))
                ? defaultValue
                : (value instanceof Boolean ? (Boolean) value : ThemeProperties.booleanValue((String) value));
    }


    /**
     * Defaults to one pixel, which getSectionMargin doubles.
     */
    public int getBorderWidth()
    {
        return getInteger(ZEN_SECTION_BORDER_WIDTH, 1);
    }


    /**
     * Reports the default brand's name when no brand was recorded, otherwise the recorded one.
     */
    public String getBrandName()
    {
        return isUsingDefaultBrand() ? BrandProperties.getDefaultBrandName() : getSelectedBrandName();
    }

    public JSONObject getCanvasSizeObject()
    {
        JSONObject json = new JSONObject();
        json.put("width", getCanvasWidth());
        json.put("gutter", getCanvasGutter());
        json.put("margin", getCanvasMargin());
        json.put("padding", getCanvasPadding());
        json.put("availableWidth", getCanvasAvailableWidth(getCanvasWidth(), getCanvasPadding()));
        return json;
    }


    public int getCanvasGutter()
    {
        return getInteger(ZEN_CANVAS_GUTTER, ZEN_CANVAS_GUTTER_DEFAULT);
    }


    public int getCanvasMargin()
    {
        return getInteger(ZEN_CANVAS_MARGIN, ZEN_CANVAS_MARGIN_DEFAULT);
    }

    /**
     * Never negative. With defaults the section margin is 11, so the padding is 32 - 11 = 21; a
     * margin of 10 with the same gutter would give 0.
     */
    public int getCanvasPadding()
    {
        return Math.max(0, getCanvasMargin() - getSectionMargin());
    }


    public int getCanvasWidth()
    {
        return getInteger(ZEN_CANVAS_WIDTH, ZEN_CANVAS_WIDTH_DEFAULT);
    }

    /**
     * Holds the two-column and three-column layouts under "two" and "three".
     */
    public JSONObject getColumnSizeObject()
    {
        JSONObject json = new JSONObject();
        json.put("two", getTwoColumnSizeObject());
        json.put("three", getThreeColumnSizeObject());
        return json;
    }


    public String getColumnSizesJSON()
    {
        return get(COLUMN_SIZES);
    }

    /**
     * Exposes the whole settings map to Velocity, as getZenVelocityContext uses it.
     */
    public Context getContextWithSettings()
    {
        return new VelocityContext(getSettings());
    }


    public String getCssFilesForAllMedia()
    {
        return get("zenExtraCSSAllMedia");
    }


    public String getCssFilesForPrintMedia()
    {
        return get("zenExtraCSSPrintMedia");
    }


    public String getCSSFilesIgnore()
    {
        return get("zenExtraCSSIgnore");
    }


    public String getDarkColor()
    {
        return get(ZenThemeSettings.DARK_COLOR);
    }


    public String getDarkGrayColor()
    {
        return get(ZenThemeSettings.DARK_GRAY_COLOR);
    }

    public boolean getDisplayLabelsAndCommentsWithoutSections()
    {
        return getBoolean(DISPLAY_LABELS_COMMENTS_NO_SECTIONS);
    }


    public static String getDraftsDisabled(String spaceKey)
    {
        return getDraftsDisabled(Zen.getSpace(spaceKey));
    }


    public static String getDraftSharingUsername(String spaceKey)
    {
        return getDraftSharingUsername(Zen.getSpace(spaceKey));
    }


    public static String getDraftSharingUsername(Space aSpace)
    {
        return ZenBandanaManager.getEntry(aSpace, SPACE_DRAFT_SHARING_USERNAME_KEY);
    }


    /**
     * Returns the raw space value; isDraftsDisabled(Space) decides what it means.
     */
    public static String getDraftsDisabled(Space aSpace)
    {
        return ZenBandanaManager.getEntry(aSpace, DRAFTS_DISABLED_KEY);
    }


    public float getFloat(String key)
    {
        return getFloat(key, 0);
    }


    /**
     * A missing value makes Float.parseFloat(null) throw, and that exception is caught like a bad
     * number, so both give the default. For example "26.4" gives 26.4 and "wide" gives the
     * default.
     */
    public float getFloat(String key, float defaultValue)
    {
        try
        {
            return Float.parseFloat(get(key));
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }


    public String getFontsComId()
    {
        return ZenString.trimToNull(get(FONTS_COM_ID));
    }


    public String getGoogleAnalyticsID()
    {
        return get(GOOGLE_ANALYTICS_ID);
    }


    public int getInteger(String key)
    {
        return getInteger(key, 0);
    }

    /**
     * Any value Integer.parseInt rejects gives the default, including a missing one or a unit
     * suffix: "1120" gives 1120, but "1120px" gives the default.
     */
    public int getInteger(String key, int defaultValue)
    {
        try
        {
            return Integer.parseInt(get(key));
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }


    public String getJavascriptFiles()
    {
        return get("zenExtraJavascript");
    }


    public String getJavascriptFilesIgnore()
    {
        return get("zenExtraJavascriptIgnore");
    }


    public String getLightColor()
    {
        return get(ZenThemeSettings.LIGHT_COLOR);
    }


    public String getLightGrayColor()
    {
        return get(ZenThemeSettings.LIGHT_GRAY_COLOR);
    }


    public String getLinkColor()
    {
        return get(ZenThemeSettings.LINK_COLOR);
    }


    public String getLogo()
    {
        return get(LOGO_KEY);
    }


    public String getMainColumnWidth()
    {
        return get(MAIN_COLUMN_WIDTH_KEY);
    }


    /**
     * Defaults to 5 when the value is missing or not an integer.
     */
    public int getMaxBreadcrumbsBeforeCollapse()
    {
        return getInteger(MAX_BREADCRUMBS_BEFORE_COLLAPSE, 5);
    }


    public String getMediumColor()
    {
        return get(ZenThemeSettings.MEDIUM_COLOR);
    }


    public String getMediumGrayColor()
    {
        return get(ZenThemeSettings.MEDIUM_GRAY_COLOR);
    }


    public String getPageNumberDelimiter()
    {
        return get(PAGE_NUMBER_DELIMITER_KEY);
    }


    public String getPageNumberSeparator()
    {
        return get(PAGE_NUMBER_SEPARATOR_KEY);
    }


    /**
     * Splits the stored list with ZenString.split.
     */
    public List getPreloadImages()
    {
        return ZenString.split(get(ZenThemeSettings.PRELOAD_IMAGES_KEY));
    }


    public String getPrimaryColor()
    {
        return get(ZenThemeSettings.PRIMARY_COLOR);
    }


    public static String getQuickSearchSpaceOnly(String spaceKey)
    {
        return getQuickSearchSpaceOnly(Zen.getSpace(spaceKey));
    }


    /**
     * A null space gives null, so isQuickSearchSpaceOnly falls back to the site-wide value.
     */
    public static String getQuickSearchSpaceOnly(Space aSpace)
    {
        return (aSpace == null) ? null : ZenBandanaManager.getEntry(aSpace, QUICK_SEARCH_SPACE_ONLY_ENABLED_KEY);
    }


    public String getSecondaryColor()
    {
        return get(ZenThemeSettings.SECONDARY_COLOR);
    }


    public int getSectionPaddingSide()
    {
        return getInteger(ZEN_MAIN_COLUMN_SECTION_PADDING_SIDE,
                ZenThemeSettings.ZEN_MAIN_COLUMN_SECTION_PADDING_SIDE_DEFAULT);
    }

    public int getSectionPaddingTopBottom()
    {
        return getInteger(ZEN_MAIN_COLUMN_SECTION_PADDING,
                ZenThemeSettings.ZEN_MAIN_COLUMN_SECTION_PADDING_DEFAULT);
    }

    /**
     * Integer division happens before Math.round, so a gutter of 18 or 19 both give 9. With the
     * default border of 1 the margin is 9 + 2 = 11.
     */
    public int getSectionMargin()
    {
        return Math.round(getCanvasGutter() / 2) + (2 * getBorderWidth());
    }

    public int getSectionMarginTop()
    {
        return 0;
    }

    /**
     * Twice the side margin, 22 with the defaults.
     */
    public int getSectionMarginBottom()
    {
        return getSectionMargin() * 2;
    }

    /**
     * Gives top 0, right 11, bottom 22 and left 11 with the defaults.
     */
    public JSONObject getSectionMarginObject()
    {
        return getTopRightBottomLeftObject(
                getSectionMarginTop(),
                getSectionMargin(),
                getSectionMarginBottom(),
                getSectionMargin());
    }

    /**
     * With the defaults this gives 20 on the top and bottom and 34 on the sides.
     */
    public JSONObject getSectionPaddingObject()
    {
        int sectionPadding = getSectionPaddingTopBottom();
        int sectionPaddingSide = getSectionPaddingSide();

        return getTopRightBottomLeftObject(
                sectionPadding,
                sectionPaddingSide,
                sectionPadding,
                sectionPaddingSide);
    }

    public int getSectionSideColumnPaddingSide()
    {
        return getInteger(ZEN_SIDE_COLUMN_SECTION_PADDING_SIDE,
                ZenThemeSettings.ZEN_SIDE_COLUMN_SECTION_PADDING_SIDE_DEFAULT);
    }

    public int getSectionSideColumnPaddingTopBottom()
    {
        return getInteger(ZEN_SIDE_COLUMN_SECTION_PADDING,
                ZenThemeSettings.ZEN_SIDE_COLUMN_SECTION_PADDING_DEFAULT);
    }

    public String getSelectedBrandName()
    {
        return get(DEFAULT_BRAND_KEY);
    }

    /**
     * Creates the map on first use, so every accessor can rely on a map existing.
     */
    protected Map getSettings()
    {
        if (settings == null)
        {
            settings = new HashMap();
        }
        return settings;
    }


    public boolean getShowBottom()
    {
        return getBoolean("zenShowBottom");
    }


    public boolean getShowComments()
    {
        return getBoolean("zenShowComments");
    }


    public boolean getShowFooter()
    {
        return getBoolean("zenShowFooter");
    }


    public boolean getShowLabels()
    {
        return getBoolean("zenShowLabels");
    }


    public boolean getShowLeftColumn()
    {
        return getBoolean("zenShowLeftColumn");
    }


    public boolean getShowMenu()
    {
        return getBoolean("zenShowMenu");
    }


    public boolean getShowPageMetaData()
    {
        return getBoolean(SHOW_PAGE_META_DATA_KEY);
    }


    public boolean getShowPageNumbers()
    {
        return getBoolean(SHOW_PAGE_NUMBERS_KEY);
    }


    public boolean getShowPageTurners()
    {
        return getBoolean(SHOW_PAGE_TURNERS_KEY);
    }


    public boolean getShowRightColumn()
    {
        return getBoolean("zenShowRightColumn");
    }

    /**
     * True when unset.
     */
    public boolean getShowSiteLandingPageBreadcrumb()
    {
        return getBoolean(SHOW_SITE_LANDING_PAGE_BREADCRUMB, true);
    }


    public boolean getShowTop()
    {
        return getBoolean("zenShowTop");
    }


    public String getTertiaryColor()
    {
        return get(ZenThemeSettings.TERTIARY_COLOR);
    }


    public String getTextColor()
    {
        return get(ZenThemeSettings.TEXT_COLOR);
    }

    /**
     * Each side width is read independently and defaults to 22.4 percent. The side padding uses
     * the side-column values, 20 and 20 by default.
     */
    public JSONObject getThreeColumnSizeObject()
    {
        JSONObject json = new JSONObject();
        float left = getThreeColumnLeftColumnWidth();
        float right = getThreeColumnRightColumnWidth();
        json.put("width", getLeftRightObject(left, right));
        int sectionPadding = getThreeColumnTopBottomSectionPadding();
        int sectionPaddingSide = getThreeColumnLeftRightSectionPadding();
        json.put("sectionPadding", getTopRightBottomLeftObject(
                sectionPadding,
                sectionPaddingSide,
                sectionPadding,
                sectionPaddingSide));

        return json;
    }
    public float getThreeColumnLeftColumnWidth()
    {
        return getFloat(ZEN_THREE_COLUMN_LEFT_COLUMN_WIDTH,
                ZenThemeSettings.ZEN_THREE_COLUMN_COLUMN_WIDTH_DEFAULT);
    }

    public float getThreeColumnRightColumnWidth()
    {
        return getFloat(ZEN_THREE_COLUMN_RIGHT_COLUMN_WIDTH,
                ZenThemeSettings.ZEN_THREE_COLUMN_COLUMN_WIDTH_DEFAULT);
    }

    public int getThreeColumnLeftRightSectionPadding()
    {
        return getSectionSideColumnPaddingSide();
    }

    public int getThreeColumnTopBottomSectionPadding()
    {
        return getSectionSideColumnPaddingTopBottom();
    }

    public static JSONObject getTopRightBottomLeftObject(int top, int right, int bottom, int left)
    {
        JSONObject json = new JSONObject();
        json.put("top", top);
        json.put("right", right);
        json.put("bottom", bottom);
        json.put("left", left);
        return json;
    }

    /**
     * One width serves both sides, 26.4 percent by default, with the same side-column padding as
     * the three-column layout.
     */
    public JSONObject getTwoColumnSizeObject()
    {
        JSONObject json = new JSONObject();
        float width = getTwoColumnColumnWidth();
        json.put("width", getLeftRightObject(width, width));
        int sectionPadding = getSectionSideColumnPaddingTopBottom();
        int sectionPaddingSide = getSectionSideColumnPaddingSide();
        json.put("sectionPadding", getTopRightBottomLeftObject(
                sectionPadding,
                sectionPaddingSide,
                sectionPadding,
                sectionPaddingSide));

        return json;
    }

    public float getTwoColumnColumnWidth()
    {
        return getFloat(ZEN_TWO_COLUMN_COLUMN_WIDTH,
                ZenThemeSettings.ZEN_TWO_COLUMN_COLUMN_WIDTH_DEFAULT);
    }


    public String getTypeKitId()
    {
        // A blank id is returned as null.
        return ZenString.trimToNull(get(TYPE_KIT_ID));
    }


    public String getWhiteColor()
    {
        return get(ZenThemeSettings.WHITE_COLOR);
    }

    public String getZenSizesJSON()
    {
        return get(ZEN_SIZES);
    }


    /**
     * True when no brand was recorded under DEFAULT_BRAND_KEY, which getSettings(Space) sets only
     * for an installed, chosen brand.
     */
    public boolean isUsingDefaultBrand()
    {
        return !Zen.isSet(getSelectedBrandName());
    }


    public boolean notifyWatchersOffByDefault()
    {
        return getBoolean(NOTIFY_WATCHERS_OFF);
    }


    public void put(Object key, Boolean value)
    {
        getSettings().put(key, value);
    }


    public void put(Object key, String value)
    {
        getSettings().put(key, value);
    }


    public String searchTargetElement()
    {
        return get(SEARCH_TARGET_ELEMENT);
    }


    public boolean shouldFlagAncestorLinks()
    {
        return getBoolean(FLAG_ANCESTOR_LINKS_KEY);
    }


    /**
     * Defaults to true, so outside links open a new window unless turned off.
     */
    public boolean shouldOpenNewWindowForOutsideLinks()
    {
        return getBoolean(NEW_WINDOW_FOR_OUTSIDE_LINKS_KEY, true);
    }


    public boolean shouldPageNumberEndWithDelimiter()
    {
        return getBoolean(END_PAGE_NUMBER_WITH_DELIMITER_KEY);
    }


    public boolean shouldSuppressComalaWorkflowsInToolbar()
    {
        return getBoolean(SUPPRESS_COMALA_WORKFLOWS);
    }


    /**
     * Looks up the brand's own properties by the resolved brand name and returns them before
     * substitution, so space and page overrides held in this map are not included.
     */
    public JSONObject toJSONBeforeSubstitution()
    {
        BrandProperties brand = getBrandProperties(getBrandName());
        return new JSONObject(brand.settingsBeforeSubstitution());
    }
}
