/*
 * Exposes theme settings, permission checks, page lookups, rendering and brand assets as public
 * instance methods, mostly for page templates. Most methods are one-line forwards to static
 * helpers on Zen, ZenThemeSettings, ZenSection, ZenSpace, BrandPlugin, SpriteMaker and
 * ThemeResource, so behaviour on null or unknown input is whatever those helpers do. A few combine
 * helpers themselves: canvasWidth prefers a page-level override, getPluginBrandNames sorts,
 * readBrandFile turns failures into an empty string, and hasPersonalSpace tests personalSpace for
 * null. The only shared state is the static license manager, which setPluginLicenseManager must
 * store before isLicensed can pass a non-null manager on.
 */
package com.alvolor.theme;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.User;
import com.alvolor.admin.ZenBuild;
import com.alvolor.core.Zen;
import com.alvolor.developer.ZenDeveloperSettings;
import com.alvolor.draw.LinearGradientMaker;
import com.alvolor.draw.SpriteMaker;
import com.alvolor.model.PageSection;
import com.alvolor.model.ZenPageSettings;
import com.alvolor.model.ZenSection;
import com.alvolor.model.ZenSpace;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.theme.settings.BrandUndoStack;
import com.alvolor.theme.settings.IconProperties;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenFile;
import com.alvolor.util.ZenString;

import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.stream.XMLStreamException;

/**
 * Instances carry no state of their own; the single field is static, so every instance reads and
 * writes the same license manager and any instance answers every call the same way.
 */
public class ZenTheme
{
	/**
	 *  The member variable is static so that the instance can be set from
	 *  this class' instance, but will still be available to other classes even without
	 *  being passed in to the constructor.
	**/
	protected static PluginLicenseManager pluginLicenseManager;

	/**
	 * Hands the filename to SpriteMaker unchanged; no check is made here, so a null or unknown
	 * name reaches SpriteMaker as given.
	 */
	@SuppressWarnings("unused")
	public String addHoverToIcon(String iconFilename) {
		return SpriteMaker.addHoverToIcon(iconFilename);
	}

	/**
	 * Both arguments go to Zen untouched; how the pixel count is combined with the string is
	 * decided there, not in this wrapper.
	 */
	@SuppressWarnings("unused")
	public String addPixelString(String pixelString, int pixels) {
		return Zen.addPixelString(pixelString, pixels);
	}

	/**
	 * Age is computed by Zen from the page object; passing a page that is not saved or has no
	 * dates leaves the outcome to Zen.
	 */
	@SuppressWarnings("unused")
	public long ageInDays(AbstractPage page)
	{
		return Zen.ageInDays(page);
	}

	/**
	 * Looked up per space key, so two spaces can answer differently for the same user.
	 */
	@SuppressWarnings("unused")
	public boolean alwaysShowEditButtons(String spaceKey) {
		return ZenThemeSettings.alwaysShowEditButtons(spaceKey);
	}

	/**
	 * Page-object form of the anchor title lookup; use it when the template already holds the
	 * page, the string form below takes only an id.
	 */
	@SuppressWarnings("unused")
	public String anchorTitleFor(AbstractPage page, String anchorName) {
		return Zen.anchorTitleFor(page, anchorName);
	}

	/**
	 * Id-string form; resolving the id to a page is left to Zen, so a malformed or unknown id is
	 * handled there.
	 */
	@SuppressWarnings("unused")
	public String anchorTitleFor(String pageIdAsString, String anchorName) {
		return Zen.anchorTitleFor(pageIdAsString, anchorName);
	}

	/**
	 * XhtmlException from Zen is not caught here and propagates to the caller, as it does for the
	 * other width and padding methods that declare it.
	 */
	@SuppressWarnings("unused")
	public int availableCanvasWidth(final AbstractPage abstractPage)
			throws XhtmlException
	{
		return Zen.availableCanvasWidth(abstractPage);
	}

	/**
	 * The limit is read for the page's own context; the space-key overload below reads it for a
	 * space without needing a page.
	 */
	@SuppressWarnings("unused")
	public int blogPostSummaryLimit(final AbstractPage anAbstractPage)
	{
		return ZenThemeSettings.blogPostSummaryLimit(anAbstractPage);
	}

	@SuppressWarnings("unused")
	public int blogPostSummaryLimit(String spaceKey)
	{
		return ZenThemeSettings.blogPostSummaryLimit(spaceKey);
	}

	/**
	 * Resolves the theme settings that apply to the page and reads the named flag with getBoolean;
	 * the key string is passed through as written, so a misspelt key is not detected here.
	 */
	@SuppressWarnings("unused")
	public boolean booleanValue(String settingsKey, final AbstractPage aPage) {
		return ZenThemeSettings.getSettings(aPage).getBoolean(settingsKey);
	}

	/**
	 * Turns the numeric id into a page or blog post through Zen and then follows the same
	 * settings-and-getBoolean chain as the page overload.
	 */
	@SuppressWarnings("unused")
	public boolean booleanValue(String settingsKey, long pageId) {
		return ZenThemeSettings.getSettings(Zen.getPageOrBlogPost(pageId)).getBoolean(settingsKey);
	}

	/**
	 * Resolves the id string to a page and delegates to the page overload, so the string, long and
	 * page forms all end in the same getSettings(page).getBoolean call.
	 */
	@SuppressWarnings("unused")
	public boolean booleanValue(String settingsKey, String pageIdAsString) {
		return booleanValue(settingsKey, Zen.getPageOrBlogPost(pageIdAsString));
	}

	/**
	 * Reads the brand name from the settings object resolved for the space key.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public String brandName(String spaceKey) {
		return ZenThemeSettings.getSettings(spaceKey).getBrandName();
	}

	/**
	 * Inverts the developer setting, so this returns true exactly when ZenDeveloperSettings
	 * reports caches as not enabled.
	 */
	@SuppressWarnings("unused")
	public boolean cachesDisabled() {
		return !ZenDeveloperSettings.cachesEnabled();
	}

	/**
	 * The permission checks from here through canRestrict each forward to the Zen method of the
	 * same name, several in both a Space and a space-key form; this class adds no rule of its own,
	 * so the answer is whatever Zen decides for the current user.
	 */
	@SuppressWarnings("unused")
	public boolean canAdministerSpace(Space aSpace) {
		return Zen.canAdministerSpace(aSpace);
	}

	@SuppressWarnings("unused")
	public boolean canAdministerSpace(String spaceKey) {
		return Zen.canAdministerSpace(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canAttach(final Space aSpace) {
		return Zen.canAttach(aSpace);
	}

	@SuppressWarnings("unused")
	public boolean canAttach(final String aSpaceKey) {
		return Zen.canAttach(aSpaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canBlog(final Space aSpace) {
		return Zen.canBlog(aSpace);
	}

	@SuppressWarnings("unused")
	public boolean canBlog(final String aSpaceKey) {
		return Zen.canBlog(aSpaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canComment(final Space aSpace) {
		return Zen.canComment(aSpace);
	}

	@SuppressWarnings("unused")
	public boolean canComment(final String aSpaceKey) {
		return Zen.canComment(aSpaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canCreatePersonalSpace() {
		return Zen.canCreatePersonalSpace();
	}

	@SuppressWarnings("unused")
	public boolean canCreateSpace() {
		return Zen.canCreateSpace();
	}

	/**
	 * Takes the page itself, unlike the blog deletion check below, which is decided per space key.
	 */
	@SuppressWarnings("unused")
	public boolean canDelete(AbstractPage page) {
		return Zen.canDelete(page);
	}

	@SuppressWarnings("unused")
	public boolean canDeleteBlogposts(final String spaceKey) {
		return Zen.canDeleteBlogposts(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canEdit(AbstractPage anAbstractPage) {
		return Zen.canEdit(anAbstractPage);
	}

	@SuppressWarnings("unused")
	public boolean canEditAdminNotice(String spaceKey) {
		return Zen.canEditAdminNotice(spaceKey);
	}

	/**
	 * Accepts the page id as a string, so a template holding only the id can ask without first
	 * resolving the page.
	 */
	@SuppressWarnings("unused")
	public boolean canEditPage(String pageIdAsString) {
		return Zen.canEditPage(pageIdAsString);
	}

	/**
	 * Section editing is asked about per page, separately from the general canEdit check above;
	 * the two may differ.
	 */
	@SuppressWarnings("unused")
	public boolean canEditSections(AbstractPage page) {
		return Zen.canEditSections(page);
	}

	/**
	 * Takes no argument: the site menu is not tied to a space, unlike the space menu, header and
	 * footer checks that follow.
	 */
	@SuppressWarnings("unused")
	public boolean canEditSiteMenu() {
		return Zen.canEditSiteMenu();
	}

	@SuppressWarnings("unused")
	public boolean canEditSpaceFooter(String spaceKey) {
		return Zen.canEditSpaceFooter(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canEditSpaceHeader(String spaceKey) {
		return Zen.canEditSpaceHeader(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canEditSpaceMenu(String spaceKey) {
		return Zen.canEditSpaceMenu(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean canExport(final AbstractPage anAbstractPage)
	{
		return Zen.canExport(anAbstractPage);
	}

	public boolean canExportSpace(String spaceKey)
	{
		return Zen.canExportSpace(spaceKey);
	}

	/**
	 * Draft-related checks: both take the page whose draft is in question and leave the draft
	 * lookup to Zen.
	 */
	@SuppressWarnings("unused")
	public boolean canMergeDraft(AbstractPage page) {
		return Zen.canMergeDraft(page);
	}

	@SuppressWarnings("unused")
	public boolean canPublish(AbstractPage page) {
		return Zen.canPublish(page);
	}

	@SuppressWarnings("unused")
	public boolean canRemove(AbstractPage anAbstractPage)
	{
		return Zen.canRemove(anAbstractPage);
	}

	@SuppressWarnings("unused")
	public boolean canRestrict(AbstractPage anAbstractPage) {
		return Zen.canRestrict(anAbstractPage);
	}

	/**
	 * Reads the padding from the theme settings resolved for the page; the margin below comes from
	 * the same settings object.
	 */
	@SuppressWarnings("unused")
	public int canvasPadding(final AbstractPage abstractPage) throws XhtmlException {
		return ZenThemeSettings.getSettings(abstractPage).getCanvasPadding();
	}

	@SuppressWarnings("unused")
	public int canvasMargin(final AbstractPage abstractPage) throws XhtmlException {
		return ZenThemeSettings.getSettings(abstractPage).getCanvasMargin();
	}

	/**
	 * Width resolution with a per-page override: the page's own setting wins when present,
	 * otherwise the theme's width is used.
	 */
	@SuppressWarnings("unused")
	public int canvasWidth(final AbstractPage abstractPage) throws XhtmlException
	{
		// Theme-wide settings for the page, used only as the fallback when the page has no usable
		// width of its own.
		ZenThemeSettings settings = ZenThemeSettings.getSettings(abstractPage);
		// Page-level settings come from the same Zen lookup that getZenPageSettings exposes, so
		// both paths see the same override.
		ZenPageSettings pageSettings = getZenPageSettings(abstractPage);

		// Example: a page width of "960" passes isSet and is handed to Zen.parseInteger; a page
		// width that fails isSet falls through to settings.getCanvasWidth(). A value that passes
		// isSet but does not parse is left to Zen.parseInteger.
		return isSet(pageSettings.getCanvasWidth()) ?
				Zen.parseInteger(pageSettings.getCanvasWidth()) :
				settings.getCanvasWidth();
	}

	/**
	 * Accepts any ContentEntityObject rather than only pages, so comments and other content types
	 * can be checked with the same call.
	 */
	@SuppressWarnings("unused")
	public boolean canView(final ContentEntityObject ceo) {
		return Zen.canView(ceo);
	}

	@SuppressWarnings("unused")
	public boolean canViewPeopleDirectory() {
		return Zen.canViewPeopleDirectory();
	}

	/**
	 * Whitespace handling and breadcrumb condensing both return Zen's result for the given string
	 * without any extra processing here.
	 */
	@SuppressWarnings({ "unused", "UnusedDeclaration" })
	public String cleanWhitespace(final String aString)
	{
		return Zen.cleanWhitespace(aString);
	}

	@SuppressWarnings({ "unused", "UnusedDeclaration" })
	public String condenseBreadcrumbs(final String breadcrumbs)
	{
		return Zen.condenseBreadcrumbs(breadcrumbs);
	}

	/**
	 * Returns the page Zen treats as the configuration root of the space, or whatever Zen yields
	 * when there is none.
	 */
	@SuppressWarnings("unused")
	public Page configurationRoot(String aSpaceKey) {
		return Zen.configurationRoot(aSpaceKey);
	}

	/**
	 * All four parameters are Strings, so arguments swapped by mistake still compile; they are
	 * forwarded in this exact order, and the page id must come before the space key.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public String cssBundle(String mediaType, String cssList, String pageIdAsString, String spaceKey) {
		return ZenThemeSettings.cssBundle(mediaType, cssList, pageIdAsString, spaceKey);
	}

	/**
	 * Reads a file from the space's brand and turns any failure into an empty result, so a
	 * template always receives a string.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public String readBrandFile(String spaceKey, String directory, String filename) {
		// Directory and filename are passed as given; how they map to a location inside the brand
		// is decided by ZenThemeSettings.
		try {
			return ZenThemeSettings.readBrandFile(spaceKey, directory, filename);
		}
		catch (Exception ex) {
			// An empty string here means either a failure or a genuinely empty file; callers
			// cannot tell the two apart.
			return "";
		}
	}

	/**
	 * The CSS file list methods share the page-id-then-space-key order with cssBundle; they differ
	 * only in which list ZenThemeSettings builds.
	 */
	@SuppressWarnings("unused")
	public String cssFilesForAllMedia(String pageIdAsString, String spaceKey) {
		return ZenThemeSettings.cssFilesForAllMedia(pageIdAsString, spaceKey);
	}

	@SuppressWarnings("unused")
	public String cssFilesForPrintMedia(String pageIdAsString, String spaceKey) {
		return ZenThemeSettings.cssFilesForPrintMedia(pageIdAsString, spaceKey);
	}

	@SuppressWarnings("unused")
	public String cssFilesIgnore(String pageIdAsString, String spaceKey) {
		return ZenThemeSettings.cssFilesIgnore(pageIdAsString, spaceKey);
	}

	/**
	 * The two dates are forwarded in the same order, so the sign and the rounding of the result
	 * follow Zen's rule.
	 */
	@SuppressWarnings("unused")
	public long daysBetween(final Date date1, final Date date2)
	{
		return Zen.daysBetween(date1, date2);
	}

	/**
	 * Decoding is done entirely by Zen; this method adds no escaping of its own.
	 */
	@SuppressWarnings({ "unused", "UnusedDeclaration" })
	public String decodeSpecialCharacters(final String aString)
	{
		return Zen.decodeSpecialCharacters(aString);
	}

	/**
	 * Space-level switch read from ZenThemeSettings by key.
	 */
	@SuppressWarnings("unused")
	public boolean displayLabelsAndCommentsWithoutSections(String spaceKey) {
		return ZenThemeSettings.displayLabelsAndCommentsWithoutSections(spaceKey);
	}

	/**
	 * Ancestor comes first and descendant second; swapping them hands Zen the reverse question.
	 */
	@SuppressWarnings("unused")
	public int distanceBetween(Page ancestorPage, Page descendantPage) {
		return Zen.distanceBetween(ancestorPage, descendantPage);
	}

	/**
	 * Takes no arguments, so whichever user the preference belongs to is worked out inside
	 * ZenThemeSettings.
	 */
	@SuppressWarnings("unused")
	public boolean doesUserWantFullWidth()
	{
		return ZenThemeSettings.doesUserWantFullWidth();
	}

	/**
	 * Compares the current user's draft with the page as Zen sees it; the page argument must be
	 * the page the draft belongs to.
	 */
	@SuppressWarnings("unused")
	public boolean draftForUserIsOutOfDate(AbstractPage page)
	{
		return Zen.draftForUserIsOutOfDate(page);
	}

	/**
	 * Space-level switch; the matching image list comes from preloadImages for the same key.
	 */
	@SuppressWarnings("unused")
	public boolean enablePreloadImages(String spaceKey) {
		return ZenThemeSettings.enablePreloadImages(spaceKey);
	}

	/**
	 * Goes to ZenFile rather than Zen, so the extension rule is the file utility's.
	 */
	@SuppressWarnings("unused")
	public String filenameWithoutExtension(String filename) {
		return ZenFile.nameWithoutExtension(filename);
	}

	/**
	 * Finds the next {@link com.atlassian.confluence.pages.BlogPost} in the same space as the one provided.
	 * 
	 * @param blogPost - the BlogPost who's next BlogPost you want
	 * @return the BlogPost that follows blogPost, null if none exists
	 * 
	 */
	@SuppressWarnings("unused")
	public BlogPost findNextBlogPost(final AbstractPage blogPost)
	{
		// The parameter is typed AbstractPage, so a Page can be passed too; what comes back for a
		// non-blog page is decided by Zen.
		return Zen.findNextBlogPost(blogPost);
	}

	/**
	 * Finds the previous {@link BlogPost} in the same space as the one provided.
	 * 
	 * @param blogPost - the BlogPost who's previous BlogPost you want
	 * @return the BlogPost that precedes blogPost, null if none exists
	 */
	@SuppressWarnings("unused")
	public BlogPost findPreviousBlogPost(final AbstractPage blogPost)
	{
		// Mirror of findNextBlogPost, with the same AbstractPage parameter and the same reliance
		// on Zen for the ordering.
		return Zen.findPreviousBlogPost(blogPost);
	}

	/**
	 * The name format is built by Zen from the User object.
	 */
	@SuppressWarnings("unused")
	public String firstNameLastInitial(final User aUser)
	{
		return Zen.firstNameLastInitial(aUser);
	}

	/**
	 * Formatting, including any relative wording, is Zen's; a null date is passed straight
	 * through.
	 */
	@SuppressWarnings("unused")
	public String formatFriendlyDate(final Date date)
	{
		return Zen.formatFriendlyDate(date);
	}

	/**
	 * Reads the colour from the settings object for the space, while the other colour getters
	 * below call static ZenThemeSettings helpers directly; the two paths can be changed
	 * independently.
	 */
	@SuppressWarnings("unused")
	public String getBackgroundColor(String spaceKey)
	{
		return ZenThemeSettings.getSettings(spaceKey).getBackgroundColor();
	}

	/**
	 * Each key attachment maps to a historical version as paired by Zen; map order and contents
	 * follow Zen's result.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public Map<Attachment, Attachment> getAttachmentsAndHistoricalVersions(AbstractPage page)
	{
		return Zen.getAttachmentsAndHistoricalVersions(page);
	}

	/**
	 * The same base URL is the prefix that marketplaceReturnUri builds on.
	 */
	public String getBaseUrl() {
		return Zen.getBaseUrl();
	}

	@SuppressWarnings("unused")
	public List<String> getBrands() {
		return ZenThemeSettings.getBrands();
	}

	/**
	 * Returns the value ZenThemeSettings supplies for cache tweaking.
	 */
	@SuppressWarnings("unused")
	public String getBrowserCacheTweaker() {
		return ZenThemeSettings.getBrowserCacheTweaker();
	}

	@SuppressWarnings(
	{
			"unused", "UnusedDeclaration"
	})
	public String getBuildNumber()
	{
		// Build number from Zen; the formatted build date further down comes from ZenBuild
		// instead.
		return Zen.getBuildNumber();
	}

	/**
	 * Unfiltered child list from Zen; getPermittedChildren reaches a different Zen method and may
	 * return fewer pages.
	 */
	@SuppressWarnings({"unused", "UnusedDeclaration"})
	public List<Page> getChildren(final Page aPage)
	{
		return Zen.getChildren(aPage);
	}

	@HtmlSafe
	@SuppressWarnings("unused")
	public String getColumnSizesJSON(final AbstractPage abstractPage)
	{
		return ZenThemeSettings.getColumnSizesJSON(abstractPage);
	}

	@SuppressWarnings({"unused","UnusedDeclaration"})
	@HtmlSafe
	public String getContextPath()
	{
		return Zen.getContextPath();
	}

	/**
	 * Returns the version Zen considers current for the given page, which may be a different
	 * object from the one passed in.
	 */
	@SuppressWarnings("unused")
	public AbstractPage getCurrent(AbstractPage page) {
		return Zen.getCurrent(page);
	}

	/**
	 * The colour getters from here on each take a space key and return the colour string
	 * ZenThemeSettings works out for that space's brand.
	 */
	@SuppressWarnings("unused")
	public String getDarkColor(String spaceKey) {
		return ZenThemeSettings.getDarkColor(spaceKey);
	}

	@SuppressWarnings("unused")
	public String getDarkGrayColor(String spaceKey) {
		return ZenThemeSettings.getDarkGrayColor(spaceKey);
	}

	/**
	 * Default masters come from ZenSection by space key; the blog and non-blog masters are
	 * separate lookups.
	 */
	@SuppressWarnings("unused")
	public Page getDefaultBlogMaster(String spaceKey) {
		return ZenSection.getDefaultBlogMaster(spaceKey);
	}

	@SuppressWarnings("unused")
	public Page getDefaultMaster(String spaceKey) {
		return ZenSection.getDefaultMaster(spaceKey);
	}

	/**
	 * URL comes from ThemeResource rather than Zen, like getRenderURL and getParseFileLocation.
	 */
	@SuppressWarnings("unused")
	public String getDirectURL() {
		return ThemeResource.directURL();
	}

	public String getDomainName() {
		return Zen.getDomainName();
	}

	/**
	 * Returns the draft Zen finds for the page; hasDraft further down answers the same question as
	 * a boolean.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public Draft getDraft(AbstractPage page)
	{
		return Zen.getDraft(page);
	}

	/**
	 * No argument, so the count is for whatever scope Zen uses for the current request.
	 */
	public int getDraftCount() {
		return Zen.getDraftCount();
	}

	/**
	 * Drafts of this page by users other than the current one, as selected by Zen.
	 */
	@SuppressWarnings("unused")
	public List<Draft> getDraftsByOtherUsers(AbstractPage page) {
		return Zen.getDraftsByOtherUsers(page);
	}

	/**
	 * The menu-item lookups from here to getExtraMenuItemsForUser each take a WebInterfaceContext,
	 * which getWebInterfaceContext can build from an action, and each forwards it to the Zen
	 * method of the same name.
	 */
	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getExtraMenuItemsForAddMenu(final WebInterfaceContext context) {
		return Zen.getExtraMenuItemsForAddMenu(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getExtraMenuItemsForButtons(final WebInterfaceContext context) {
		return Zen.getExtraMenuItemsForButtons(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getExtraMenuItemsForPage(final WebInterfaceContext context) {
		return Zen.getExtraMenuItemsForPage(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getCustomSectionMenuItemsForPage(final WebInterfaceContext context) {
		return Zen.getCustomSectionMenuItemsForPage(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getModifyMenuItemsForPage(final WebInterfaceContext context) {
		return Zen.getModifyMenuItemsForPage(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getExtraMenuItemsForSpaceSidebarAdvancedLinks(final WebInterfaceContext context) {
		return Zen.getExtraMenuItemsForSpaceSidebarAdvancedLinks(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getExtraMenuItemsForSpaceSidebarMainLinks(final WebInterfaceContext context) {
		return Zen.getExtraMenuItemsForSpaceSidebarMainLinks(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getExtraMenuItemsForSpace(final WebInterfaceContext context) {
		return Zen.getExtraMenuItemsForSpace(context);
	}

	@SuppressWarnings("unused")
	public List<WebItemModuleDescriptor> getExtraMenuItemsForUser(final WebInterfaceContext context) {
		return Zen.getExtraMenuItemsForUser(context);
	}

	/**
	 * Path separator string from ZenFile, for building file paths inside templates.
	 */
	@SuppressWarnings("unused")
	public String getFileSeparator() {
		return ZenFile.separator();
	}

	/**
	 * Per-space font service id from ZenThemeSettings.
	 */
	@SuppressWarnings("unused")
	public String getFontsComId(String spaceKey) {
		return ZenThemeSettings.getFontsComId(spaceKey);
	}

	/**
	 * The only method here that declares GeneralSecurityException; it comes from ZenBuild and is
	 * not caught, so callers must handle it.
	 */
	public String getFormattedBuildDate() throws GeneralSecurityException {
		return ZenBuild.getFormattedBuildDate();
	}

	/**
	 * Read from the settings object for the space key.
	 */
	public String getGoogleAnalyticsID(String spaceKey) {
		return ZenThemeSettings.getSettings(spaceKey).getGoogleAnalyticsID();
	}

	/**
	 * Getter name differs from the helper it calls, hideToolbarGroupNames, which takes no space
	 * key.
	 */
	@SuppressWarnings("unused")
	public String getHideToolbarGroupNames() {
		return ZenThemeSettings.hideToolbarGroupNames();
	}

	@SuppressWarnings({"unused","UnusedDeclaration"})
	public String getHomePageCrumbTitle() {
		return Zen.getHomePageCrumbTitle();
	}

	/**
	 * Scheme of the current request as Zen reports it.
	 */
	@SuppressWarnings("unused")
	public String getHttpScheme() {
		return Zen.getHttpScheme();
	}

	/**
	 * Looks the image up among the page's attachments by name through Zen.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public Attachment getImageAttachment(AbstractPage page, String imageName) {
		return Zen.getImageAttachment(page, imageName);
	}

	/**
	 * Returns Zen's list for the page, typed as OutgoingLink records.
	 */
	@SuppressWarnings("unused")
	public List<OutgoingLink> getIncomingLinks(final AbstractPage page) {
		return Zen.getIncomingLinks(page);
	}

	@SuppressWarnings("unused")
	public String getLightColor(String spaceKey)
	{
		return ZenThemeSettings.getLightColor(spaceKey);
	}

	@SuppressWarnings("unused")
	public String getLightGrayColor(String spaceKey)
	{
		return ZenThemeSettings.getLightGrayColor(spaceKey);
	}

	/**
	 * Logo from the settings object for the space; getLogoFromBrand reads it through the brand
	 * instead, and the two can differ.
	 */
	@SuppressWarnings("unused")
	public String getLogo(String spaceKey) {
		return ZenThemeSettings.getSettings(spaceKey).getLogo();
	}

	@SuppressWarnings("unused")
	public String getLogoFromBrand(String spaceKey) {
		return ZenThemeSettings.getLogoFromBrand(spaceKey);
	}

	/**
	 * The space a logo click leads to, resolved by ZenThemeSettings from the current space key.
	 */
	@SuppressWarnings("unused")
	public String getLogoTargetSpace(String spaceKey) {
		return ZenThemeSettings.getLogoTargetSpace(spaceKey);
	}

	/**
	 * Goes through ZenSection.forPageFromCache, the same entry point the other section queries in
	 * this class use, and returns its master page.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public Page getMaster(final AbstractPage page)
			throws XhtmlException
	{
		return ZenSection.forPageFromCache(page).getMaster();
	}

	/**
	 * Breadcrumb limit is a per-space integer from ZenThemeSettings.
	 */
	@SuppressWarnings("unused")
	public int getMaxBreadcrumbsBeforeCollapse(String spaceKey) {
		return ZenThemeSettings.getMaxBreadcrumbsBeforeCollapse(spaceKey);
	}

	@SuppressWarnings("unused")
	public String getMediumColor(String spaceKey) {
		return ZenThemeSettings.getMediumColor(spaceKey);
	}

	@SuppressWarnings("unused")
	public String getMediumGrayColor(String spaceKey) {
		return ZenThemeSettings.getMediumGrayColor(spaceKey);
	}

	/**
	 * Page id as a string; the description text is produced by Zen.
	 */
	public String getMetaDescription(String pageIdAsString) {
		return Zen.getMetaDescription(pageIdAsString);
	}

	/**
	 * Calendar helpers with no arguments; getYear further down is the partner call, both from Zen.
	 */
	public int getMonth() {
		return Zen.getMonth();
	}

	/**
	 * getPreviousVersion further down is the matching step back; both return AbstractPage versions
	 * chosen by Zen.
	 */
	@SuppressWarnings("unused")
	public AbstractPage getNextVersion(AbstractPage abstractPage) {
		return Zen.getNextVersion(abstractPage);
	}

	/**
	 * Forwards to Zen.getAncestors, a helper with a different name from this method.
	 */
	public List<Page> getPageAncestors(Page page) {
		return Zen.getAncestors(page);
	}

	@SuppressWarnings("unused")
	public String getPageColumnSizesJSON(final String pageIdAsString) {
		return ZenThemeSettings.getPageColumnSizesJSON(pageIdAsString);
	}

	/**
	 * Edit URL by page object; the long overload below gives the same URL from a numeric id.
	 */
	public String getPageEditURL(AbstractPage page) {
		return Zen.getPageEditURL(page);
	}

	public String getPageEditURL(long pageId) {
		return Zen.getPageEditURL(pageId);
	}

	/**
	 * Page number as a string, worked out by Zen.
	 */
	public String getPageNumber(AbstractPage page) {
		return Zen.getPageNumber(page);
	}

	public AbstractPage getPageOrBlogPost(String pageIdAsString) {
		return Zen.getPageOrBlogPost(pageIdAsString);
	}

	/**
	 * Three URL overloads accept a page, a numeric id or an id string; all return Zen's URL for
	 * that page.
	 */
	@SuppressWarnings("unused")
	public String getPageURL(AbstractPage page) {
		return Zen.getPageURL(page);
	}

	@SuppressWarnings("unused")
	public String getPageURL(long pageId) {
		return Zen.getPageURL(pageId);
	}

	@SuppressWarnings("unused")
	public String getPageURL(String pageIdAsString) {
		return Zen.getPageURL(pageIdAsString);
	}

	/**
	 * Appends the caller's parameter string to the page URL in Zen; the parameters are passed
	 * unencoded as given.
	 */
	@SuppressWarnings("unused")
	public String getPageURLWithParameters(AbstractPage page, String parameters) {
		return Zen.getPageURLWithParameters(page, parameters);
	}

	@SuppressWarnings("unused")
	public String getPageURLWithParameters(long pageId, String parameters) {
		return Zen.getPageURLWithParameters(pageId, parameters);
	}

	/**
	 * No-argument form; parseFileLocation further down takes a theme key for the same lookup.
	 */
	@SuppressWarnings("unused")
	public String getParseFileLocation() {
		return ThemeResource.parseFileLocation();
	}

	public List<Page> getPermittedChildren(Page aPage) {
		return Zen.getPermittedChildren(aPage);
	}

	/**
	 * Returns the plugin brand names sorted alphabetically without regard to case.
	 */
	@SuppressWarnings("unused")
	public List<String> getPluginBrandNames() {
		List<String> names = BrandPlugin.getPluginBrandNames();
		// Sorts the list received from BrandPlugin in place, so it must be modifiable or
		// Collections.sort throws. Example: apple, Banana, cherry stay in that order here, whereas
		// case-sensitive order would put Banana first.
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/**
	 * One-page form; the two-page overload below passes the page being previewed as well.
	 */
	public String getPreviewPageTitle(AbstractPage page) {
		return ZenThemeSettings.getPreviewPageTitle(page);
	}

	public String getPreviewPageTitle(AbstractPage page, AbstractPage preview) {
		return ZenThemeSettings.getPreviewPageTitle(page, preview);
	}

	/**
	 * Step back one version; the counterpart of getNextVersion.
	 */
	public AbstractPage getPreviousVersion(AbstractPage abstractPage) {
		return Zen.getPreviousVersion(abstractPage);
	}

	@SuppressWarnings("unused")
	public String getPrimaryColor(String spaceKey) {
		return ZenThemeSettings.getPrimaryColor(spaceKey);
	}

	/**
	 * Redirect target for the page id, as Zen resolves it.
	 */
	@SuppressWarnings("unused")
	public String getRedirectURL(String pageIdAsString) {
		return Zen.getRedirectURL(pageIdAsString);
	}

	@SuppressWarnings("unused")
	public String getRenderURL() {
		return ThemeResource.renderURL();
	}

	@SuppressWarnings("unused")
	public String getSecondaryColor(String spaceKey) {
		return ZenThemeSettings.getSecondaryColor(spaceKey);
	}

	/**
	 * Exposes the current servlet request as Zen holds it.
	 */
	@SuppressWarnings("unused")
	public HttpServletRequest getServletRequest() {
		return Zen.getServletRequest();
	}

	/**
	 * Per-space breadcrumb switch from ZenThemeSettings.
	 */
	@SuppressWarnings("unused")
	public boolean getShowSiteLandingPageBreadcrumb(String spaceKey) {
		return ZenThemeSettings.getShowSiteLandingPageBreadcrumb(spaceKey);
	}

	/**
	 * Key and URL of the site home space; isSiteHomeSpace compares pages, spaces or keys against
	 * the same home.
	 */
	public String getSiteHomeSpaceKey() {
		return Zen.getSiteHomeSpaceKey();
	}

	public String getSiteHomeUrl() {
		return Zen.getSiteHomeUrl();
	}

	@HtmlSafe
	public String getSiteTitle() {
		return Zen.getSiteTitle();
	}

	/**
	 * Size list from ZenThemeSettings; getZenSizesJSON returns sizes as JSON instead.
	 */
	@SuppressWarnings("unused")
	public List<String> getSizes() {
		return ZenThemeSettings.getSizes();
	}

	@SuppressWarnings("unused")
	public Space getSpace(AbstractPage page) {
		return Zen.getSpace(page);
	}

	@SuppressWarnings("unused")
	public Page getSpaceHomePage(String spaceKey) {
		return Zen.getSpaceHomePage(spaceKey);
	}

	@SuppressWarnings("unused")
	public String getTertiaryColor(String spaceKey) {
		return ZenThemeSettings.getTertiaryColor(spaceKey);
	}

	@SuppressWarnings("unused")
	public String getThemeResourcePath() {
		return Zen.getThemeResourcePath();
	}

	/**
	 * Current time in milliseconds since the epoch, taken fresh on each call, so two calls in one
	 * render can differ.
	 */
	public long getTimestamp() {
		return new Date().getTime();
	}

	/**
	 * Title overloads: a page, a page with a draft flag, a space or a space description; the
	 * useDraft flag lets Zen read the title from the draft.
	 */
	@SuppressWarnings("unused")
	public String getTitle(AbstractPage abstractPage) {
		return Zen.getTitle(abstractPage);
	}

	@SuppressWarnings("unused")
	public String getTitle(AbstractPage abstractPage, boolean useDraft) { return Zen.getTitle(abstractPage, useDraft); }

	@SuppressWarnings("unused")
	public String getTitle(Space aSpace) {
		return Zen.getTitle(aSpace);
	}

	@SuppressWarnings("unused")
	public String getTitle(SpaceDescription spaceDescription) {
		return Zen.getTitle(spaceDescription);
	}

	/**
	 * Unadorned variants reach separate Zen methods from getTitle; any difference in the text
	 * comes from Zen.
	 */
	@SuppressWarnings("unused")
	public String getTitleUnadorned(AbstractPage abstractPage) {
		return Zen.getTitleUnadorned(abstractPage);
	}

	@SuppressWarnings("unused")
	public String getTitleUnadorned(AbstractPage abstractPage, boolean useDraft) {
		return Zen.getTitleUnadorned(abstractPage, useDraft);
	}

	public String getTypeKitId(String spaceKey) {
		return ZenThemeSettings.getTypeKitId(spaceKey);
	}

	/**
	 * No-argument form returns the current user from Zen; the username form looks up a named user.
	 */
	@SuppressWarnings("unused")
	public User getUser() {
		return Zen.getUser();
	}

	@SuppressWarnings("unused")
	public User getUser(String username) {
		return Zen.getUser(username);
	}

	/**
	 * Returns Confluence's own TimeZone type, not java.util.TimeZone, as the import shows.
	 */
	@SuppressWarnings("unused")
	public TimeZone getUserTimeZone()
	{
		return Zen.getUserTimeZone();
	}

	/**
	 * Same Zen call as getZenVersion, so both names return the same value.
	 */
	public String getVersion() {
		return Zen.getZenVersion();
	}

	/**
	 * Builds the WebInterfaceContext that the menu-item methods above take as input.
	 */
	@SuppressWarnings("unused")
	public WebInterfaceContext getWebInterfaceContext(final ConfluenceActionSupport anAction)
	{
		return Zen.getWebInterfaceContext(anAction);
	}

	@SuppressWarnings("unused")
	public String getWhiteColor(String spaceKey)
	{
		return ZenThemeSettings.getWhiteColor(spaceKey);
	}

	/**
	 * Window title text for the page id, built by Zen.
	 */
	@SuppressWarnings("unused")
	public String getWindowTitle(String pageIdAsString) {
		return Zen.getWindowTitle(pageIdAsString);
	}

	public int getYear() {
		return Zen.getYear();
	}

	/**
	 * Page-level settings that canvasWidth reads its override from; XhtmlException from Zen
	 * propagates.
	 */
	@SuppressWarnings("unused")
	public ZenPageSettings getZenPageSettings(final AbstractPage abstractPage)
			throws XhtmlException
	{
		return Zen.getZenPageSettings(abstractPage);
	}

	/**
	 * Returns the whole settings object that the per-field wrappers in this class read from.
	 */
	@SuppressWarnings("unused")
	public ZenThemeSettings getZenSettings(final AbstractPage abstractPage) throws XhtmlException {
		return ZenThemeSettings.getSettings(abstractPage);
	}

	/**
	 * No-argument form reads the default settings, so page or space overrides are ignored; the two
	 * overloads below read the settings for a page or a space key.
	 */
	@HtmlSafe
	@SuppressWarnings("unused")
	public String getZenSizesJSON() {
		return ZenThemeSettings.getDefaultSettings().getZenSizesJSON();
	}

	@HtmlSafe
	@SuppressWarnings("unused")
	public String getZenSizesJSON(final AbstractPage abstractPage)
	{
		return ZenThemeSettings.getSettings(abstractPage).getZenSizesJSON();
	}

	@HtmlSafe
	@SuppressWarnings("unused")
	public String getZenSizesJSON(final String spaceKey)
	{
		return ZenThemeSettings.getSettings(spaceKey).getZenSizesJSON();
	}

	public String getZenVersion()
	{
		return Zen.getZenVersion();
	}

	/**
	 * Resolves the space's brand with ZenThemeSettings.getBrand and asks BrandPlugin for that
	 * brand's gradient names; the gradient map below uses the same two steps and may throw
	 * IOException.
	 */
	@SuppressWarnings("unused")
	public List<String> gradientNames(String spaceKey) {
		return BrandPlugin.getGradientNames(ZenThemeSettings.getBrand(spaceKey));
	}

	@SuppressWarnings("unused")
	public Map<String, LinearGradientMaker> gradients(String spaceKey) throws IOException {
		return BrandPlugin.getGradients(ZenThemeSettings.getBrand(spaceKey));
	}

	/**
	 * Boolean form of getDraft, answered separately by Zen.
	 */
	public boolean hasDraft(AbstractPage page)
	{
		return Zen.hasDraft(page);
	}

	/**
	 * Single-label test; the list overload below asks Zen about several labels, and the
	 * one-argument form about any label at all.
	 */
	@SuppressWarnings("unused")
	public boolean hasLabel(AbstractPage page, String aLabel)
	{
		return Zen.hasLabel(page, aLabel);
	}

	@SuppressWarnings("unused")
	public boolean hasLabels(AbstractPage page) {
		return Zen.hasLabels(page);
	}

	@SuppressWarnings("unused")
	public boolean hasLabels(AbstractPage page, List<String> labels) {
		return Zen.hasLabels(page, labels);
	}

	/**
	 * Both left and right column checks may throw XhtmlException and XMLStreamException from
	 * ZenSection; neither is caught here.
	 */
	@SuppressWarnings("unused")
	public boolean hasLeftColumnContents(final AbstractPage abstractPage) throws XhtmlException, XMLStreamException {
		return ZenSection.forPageFromCache(abstractPage).hasLeftColumnContents();
	}

	/**
	 * Logo presence is checked by Zen, separately from the logo string that getLogo returns.
	 */
	public boolean hasLogo(String spaceKey) {
		return Zen.hasLogo(spaceKey);
	}

	public boolean hasPermittedChildren(Page aPage) {
		return Zen.hasPermittedChildren(aPage);
	}

	/**
	 * True exactly when personalSpace returns non-null for the user, so it follows whatever
	 * SpaceManager reports.
	 */
	@SuppressWarnings({"unused", "UnusedDeclaration"})
	public boolean hasPersonalSpace(final ConfluenceUser aUser) {
		return personalSpace(aUser) != null;
	}

	/**
	 * Undo state is kept per brand name; hasUndo and hasRedo query the same BrandUndoStack for a
	 * brand.
	 */
	@SuppressWarnings("unused")
	public boolean hasRedo(String brandName) {
		return BrandUndoStack.getUndoStack(brandName).hasRedo();
	}

	/**
	 * Restriction check on the page through Zen.
	 */
	@SuppressWarnings("unused")
	public boolean hasRestrictions(final AbstractPage aPage) {
		return Zen.hasRestrictions(aPage);
	}

	@SuppressWarnings("unused")
	public boolean hasRightColumnContents(final AbstractPage abstractPage) throws XhtmlException, XMLStreamException {
		return ZenSection.forPageFromCache(abstractPage).hasRightColumnContents();
	}

	@SuppressWarnings("unused")
	public boolean hasUndo(String brandName) {
		return BrandUndoStack.getUndoStack(brandName).hasUndo();
	}

	/**
	 * Anonymous-visitor switches read per page; the toolbar element lists below are read per space
	 * key instead.
	 */
	public boolean hideCommentsForAnonymous(final AbstractPage abstractPage)
	{
		return ZenThemeSettings.hideCommentsForAnonymous(abstractPage);
	}

	public boolean hideLabelsForAnonymous(final AbstractPage abstractPage)
	{
		return ZenThemeSettings.hideLabelsForAnonymous(abstractPage);
	}

	/**
	 * Toolbar element lists for signed-in and anonymous users come from separate ZenThemeSettings
	 * helpers.
	 */
	public String hideToolbarElements(String spaceKey) {
		return ZenThemeSettings.hideToolbarElements(spaceKey);
	}

	public String hideToolbarElementsForAnonymousUsers(String spaceKey) {
		return ZenThemeSettings.hideToolbarElementsForAnonymousUsers(spaceKey);
	}

	/**
	 * No argument; the user whose toolbar is in question is determined inside ZenThemeSettings.
	 */
	@SuppressWarnings("unused")
	public boolean hideToolbarFromUser() {
		return ZenThemeSettings.hideToolbarFromUser();
	}

	/**
	 * Get the translation of the given key. If it is not available, then return the key itself
	 * @param key the internationalized message key
	 * @return the message for the given key, or the key itself
	 */
	@SuppressWarnings("unused")
	public String i18nSafe(String key) {
		return Zen.i18nSafe(key);
	}

	/**
	 * Resolves the space's brand first, then asks SpriteMaker for its icon names; IOException from
	 * SpriteMaker propagates.
	 */
	@SuppressWarnings("unused")
	public List<String> iconNames(String spaceKey) throws IOException {
		return SpriteMaker.iconNames(ZenThemeSettings.getBrand(spaceKey));
	}

	/**
	 * Takes a brand name directly, not a space key, and returns the icon properties text for that
	 * brand.
	 */
	@SuppressWarnings("unused")
	public String iconPropertiesJSON(String brandName) {
		return IconProperties.forBrand(brandName).getIconProperties();
	}

	/**
	 * iconX and iconY take identical arguments; pass the same brand, filename and size to both so
	 * the two values describe the same icon.
	 */
	@SuppressWarnings("unused")
	public int iconX(String brandName, String iconFilename, int iconSize) {
		return SpriteMaker.iconX(brandName, iconFilename, iconSize);
	}

	@SuppressWarnings("unused")
	public int iconY(String brandName, String iconFilename, int iconSize) {
		return SpriteMaker.iconY(brandName, iconFilename, iconSize);
	}

	/**
	 * Image names and the image map below both go through the space's brand to BrandPlugin.
	 */
	@SuppressWarnings("unused")
	public List<String> imageNames(String spaceKey) {
		return BrandPlugin.getImageNames(ZenThemeSettings.getBrand(spaceKey));
	}

	@SuppressWarnings("unused")
	public Map<String, Image> images(String spaceKey) {
		return BrandPlugin.getImages(ZenThemeSettings.getBrand(spaceKey));
	}

	/**
	 * Section-role checks such as admin notice, footer, header, master and menu page all ask the
	 * ZenSection built by forPageFromCache for the page.
	 */
	public boolean isAdminNoticePage(final AbstractPage abstractPage) {
		return ZenSection.forPageFromCache(abstractPage).isAdminNoticePage();
	}

	public boolean isAnonymousUser() {
		return Zen.isAnonymousUser();
	}

	public boolean isBlog(final String pageIdAsString) {
		return Zen.isBlog(pageIdAsString);
	}

	/**
	 * Licensing of a single brand property, decided by Zen from the property name.
	 */
	@SuppressWarnings("unused")
	public boolean isBrandPropertyLicensed(String propertyName) {
		return Zen.isBrandPropertyLicensed(propertyName);
	}

	@SuppressWarnings("unused")
	public boolean isBrowserReload(){
		return Zen.isBrowserReload();
	}

	/**
	 * The extra parentheses have no effect; the value is Zen's.
	 */
	public boolean isConfluenceAdministrator()
	{
		return (Zen.isConfluenceAdministrator());
	}

	/**
	 * Version strings are compared by Zen; their format is whatever it expects.
	 */
	public boolean isConfluenceVersionAtLeast(String versionString) {
		return Zen.isConfluenceVersionAtLeast(versionString);
	}

	public boolean isDeveloperMode()
	{
		return Zen.isDeveloperMode();
	}

	@SuppressWarnings({"unused","UnusedDeclaration"})
	public boolean isDisableEdits() {
		return ZenThemeSettings.isDisableEdits();
	}

	/**
	 * Three draft-disabling forms: global, by space key, and by page; the page form converts the
	 * page to its space key first.
	 */
	public boolean isDraftsDisabled() {
		return ZenThemeSettings.isDraftsDisabled();
	}

	public boolean isDraftsDisabled(String spaceKey) {
		return ZenThemeSettings.isDraftsDisabled(spaceKey);
	}

	/**
	 * The page's space key comes from Zen.getSpaceKey, so this answers for the page's space, not
	 * for the page itself.
	 */
	public boolean isDraftsDisabled(AbstractPage page) {
		return ZenThemeSettings.isDraftsDisabled(Zen.getSpaceKey(page));
	}

	public boolean isDraftSharingEnabled(String spaceKey) {
		return ZenThemeSettings.isDraftSharingEnabled(spaceKey);
	}

	/**
	 * Same page-to-space-key step as isDraftsDisabled(AbstractPage).
	 */
	public boolean isDraftSharingEnabled(AbstractPage page) {
		return ZenThemeSettings.isDraftSharingEnabled(Zen.getSpaceKey(page));
	}

	public boolean isFavorite(final AbstractPage page) {
		return Zen.isFavorite(page);
	}

	public boolean isFooterPage(final AbstractPage abstractPage) {
		return ZenSection.forPageFromCache(abstractPage).isFooterPage();
	}

	public boolean isHeaderPage(final AbstractPage abstractPage) {
		return ZenSection.forPageFromCache(abstractPage).isHeaderPage();
	}

	public boolean isHistorical(AbstractPage page) {
		return Zen.isHistorical(page);
	}

	@SuppressWarnings("unused")
	public boolean isHomePage(final Page aPage) {
		return Zen.isHomePage(aPage);
	}

	/**
	 * Uses the static license manager; until setPluginLicenseManager has run, the field holds its
	 * default null and that null is what Zen receives.
	 */
	public boolean isLicensed() {
		return Zen.isLicensed(getPluginLicenseManager());
	}

	public boolean isMaster(final AbstractPage abstractPage) {
		return ZenSection.forPageFromCache(abstractPage).isMaster();
	}

	public boolean isMenuPage(final AbstractPage abstractPage) {
		return ZenSection.forPageFromCache(abstractPage).isMenuPage();
	}

	@SuppressWarnings("unused")
	public boolean isMobile() {
		return Zen.isMobile();
	}

	@SuppressWarnings("unused")
	public boolean isNotificationsEnabled() {
		return Zen.isNotificationsEnabled();
	}

	/**
	 * Asks the section model, whereas isOwnMaster below asks Zen directly; the two are separate
	 * calls with separate rules.
	 */
	@SuppressWarnings("unused")
	public boolean isOverridingSpaceMaster(final AbstractPage abstractPage) throws XhtmlException {
		return ZenSection.forPageFromCache(abstractPage).isOverridingSpaceMaster();
	}

	public boolean isOwnMaster(final AbstractPage abstractPage) throws XhtmlException {
		return Zen.isOwnMaster(abstractPage);
	}

	public boolean isPage(final String pageIdAsString) {
		return Zen.isPage(pageIdAsString);
	}

	/**
	 * Forwards to PageSection.isPageSection, so page extras and page sections are the same test.
	 */
	@SuppressWarnings("unused")
	public boolean isPageExtra(final AbstractPage aPage) {
		return PageSection.isPageSection(aPage);
	}

	/**
	 * Reaches Zen.isPerformanceOptimized, a helper with a different name from this method.
	 */
	public boolean isPerformanceOptimizationOn()
	{
		return Zen.isPerformanceOptimized();
	}

	@SuppressWarnings("unused")
	public boolean isPluginResponsibleForPageRendering(AbstractPage aPage) {
		return Zen.isPluginResponsibleForPageRendering(aPage);
	}

	public boolean isProfilingOn()
	{
		return Zen.isProfilingOn();
	}

	@SuppressWarnings("unused")
	public boolean isQuickSearchSpaceOnly() {
		return ZenThemeSettings.isQuickSearchSpaceOnly();
	}

	@SuppressWarnings("unused")
	public boolean isQuickSearchSpaceOnly(String spaceKey) {
		return ZenThemeSettings.isQuickSearchSpaceOnly(spaceKey);
	}

	/**
	 * Presence test from Zen, also used by canvasWidth to decide whether a page-level width
	 * applies.
	 */
	public boolean isSet(String aString) {
		return Zen.isSet(aString);
	}

	/**
	 * Three forms accept a page, a space or a space key; all compare against the site home space
	 * as Zen defines it.
	 */
	@SuppressWarnings("unused")
	public boolean isSiteHomeSpace(AbstractPage page) {
		return Zen.isSiteHomeSpace(page);
	}

	@SuppressWarnings("unused")
	public boolean isSiteHomeSpace(final Space aSpace)
	{
		return Zen.isSiteHomeSpace(aSpace);
	}

	public boolean isSiteHomeSpace(final String spaceKey)
	{
		return Zen.isSiteHomeSpace(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean isSiteMenu(final AbstractPage aPage) {
		return Zen.isSiteMenu(aPage);
	}

	public boolean isSpaceContent(final AbstractPage abstractPage) {
		return ZenSection.forPageFromCache(abstractPage).isSpaceContent();
	}
	/**
	 * This annotation applies to isSpaceLayout despite the blank line that separates them.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})

	public boolean isSpaceLayout(final AbstractPage abstractPage) {
		return ZenSection.forPageFromCache(abstractPage).isSpaceLayout();
	}

	/**
	 * Section-model query; may throw XhtmlException.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public boolean isSpaceMasterAvailable(final AbstractPage abstractPage) throws XhtmlException {
		return ZenSection.forPageFromCache(abstractPage).isSpaceMasterAvailable();
	}

	/**
	 * Compares the space's brand with the given name in ZenThemeSettings.
	 */
	@SuppressWarnings("unused")
	public boolean isUsingBrand(String spaceKey, String brandName) {
		return ZenThemeSettings.isUsingBrand(spaceKey, brandName);
	}

	@SuppressWarnings("unused")
	public boolean isUsingDefaultBrand(String spaceKey) {
		return ZenThemeSettings.isUsingDefaultBrand(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean isUsingSiteMenu(String spaceKey) {
		return ZenThemeSettings.isUsingSiteMenu(spaceKey);
	}

	/**
	 * Per-space workflow switch from Zen; shouldSuppressComalaWorkflowsInToolbar reads a related
	 * flag from the space's settings.
	 */
	@SuppressWarnings("unused")
	public boolean isComalaWorkflowsEnabled(String spaceKey) {
		return Zen.isComalaWorkflowsEnabled(spaceKey);
	}

	/**
	 * Watching checks for a page, a space key, a page's ancestors and a page's tree, each a
	 * separate Zen call.
	 */
	public boolean isWatching(AbstractPage page) {
		return Zen.isWatching(page);
	}

	public boolean isWatching(String spaceKey) {
		return Zen.isWatching(spaceKey);
	}

	public boolean isWatchingAncestors(Page aPage) {
		return Zen.isWatchingAncestors(aPage);
	}

	public boolean isWatchingPageTree(Page aPage) {
		return Zen.isWatchingPageTree(aPage);
	}

	public boolean isZen(String spaceKey)
	{
		return Zen.isZen(spaceKey);
	}

	/**
	 * The boolean goes to the section model, so the answer can differ depending on whether the
	 * public version is being shown.
	 */
	@SuppressWarnings("unused")
	public boolean hasZenSections(AbstractPage page, boolean isViewingComalaPublicVersion)
	throws XhtmlException
	{
		return ZenSection.forPageFromCache(page).hasZenSections(isViewingComalaPublicVersion);
	}

	public boolean isZenVersionAtLeast(String versionString){
		return Zen.isZenVersionAtLeast(versionString);
	}

	/**
	 * Same argument order as cssBundle: list, then page id, then space key, all Strings.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public String javascriptBundle(String javascriptList, String pageIdAsString, String spaceKey){
		return ZenThemeSettings.javascriptBundle(javascriptList, pageIdAsString, spaceKey);
	}

	@SuppressWarnings("unused")
	public String javascriptFiles(String pageIdAsString, String spaceKey) {
		return ZenThemeSettings.javascriptFiles(pageIdAsString, spaceKey);
	}

	@SuppressWarnings({"unused","UnusedDeclaration"})
	public String javascriptFilesIgnore(String pageIdAsString, String spaceKey) {
		return ZenThemeSettings.javascriptFilesIgnore(pageIdAsString, spaceKey);
	}

	@SuppressWarnings({"unused","UnusedDeclaration"})
	public String landingSpaceKey(String spaceKey) {
		return ZenThemeSettings.landingSpaceKey(spaceKey);
	}

	/**
	 * Last modification date and modifier name come from separate Zen calls for the same page.
	 */
	public Date lastModificationDate(AbstractPage abstractPage)
	{
		return Zen.getLastModificationDate(abstractPage);
	}

	public String lastModifierName(AbstractPage abstractPage)
	{
		return Zen.getLastModifierName(abstractPage);
	}

	/**
	 * The three column width methods share one signature and differ only in which Zen method they
	 * reach; each may throw XhtmlException.
	 */
	@SuppressWarnings("unused")
	public int leftColumnWidth(AbstractPage page, boolean showLeftColumn, boolean showRightColumn) throws XhtmlException {
		return Zen.leftColumnWidth(page, showLeftColumn, showRightColumn);
	}

	@SuppressWarnings("unused")
	public int mainColumnWidth(AbstractPage page, boolean showLeftColumn, boolean showRightColumn) throws XhtmlException {
		return Zen.mainColumnWidth(page, showLeftColumn, showRightColumn);
	}

	/**
	 * Concatenates the base URL and the path with no separator added, so the path must start with
	 * "/" when the base URL has no trailing slash: base B and "/p" give B/p. URI.create throws
	 * IllegalArgumentException if the result is not valid URI syntax.
	 */
	protected URI marketplaceReturnUri(String returnPath) {
		return URI.create(Zen.getBaseUrl() + returnPath);
	}

	/**
	 * Returns the master the section model assigns to the page.
	 */
	public AbstractPage masterFor(final AbstractPage abstractPage) throws XhtmlException {
		return ZenSection.forPageFromCache(abstractPage).masterFor();
	}

	/**
	 * Read from the settings object for the space key.
	 */
	public boolean notifyWatchersOffByDefault(String spaceKey) {
		return ZenThemeSettings.getSettings(spaceKey).notifyWatchersOffByDefault();
	}

	/**
	 * Admin notice, footer and header pages are looked up on the ZenSpace for the key; the top,
	 * bottom, left and right extras are looked up per page in ZenThemeSettings.
	 */
	public Page pageExtraAdminNotice(final String spaceKey) {
		return ZenSpace.get(spaceKey).getAdminNotice();
	}

	public Page pageExtraBottom(final AbstractPage aPage)
	{
		return ZenThemeSettings.pageExtraBottom(aPage);
	}

	public Page pageExtraFooter(final String spaceKey) {
		return ZenSpace.get(spaceKey).getFooter();
	}

	public Page pageExtraHeader(final String spaceKey) {
		return ZenSpace.get(spaceKey).getHeader();
	}

	public Page pageExtraLeft(final AbstractPage aPage)
	{
		return ZenThemeSettings.pageExtraLeft(aPage);
	}

	/**
	 * The space menu comes from ZenThemeSettings.getMenu rather than from ZenSpace.
	 */
	public Page pageExtraMenu(String spaceKey) {
		return ZenThemeSettings.getMenu(spaceKey);
	}

	/**
	 * Derives a section name from a page title through PageSection.
	 */
	@SuppressWarnings("unused")
	public String pageExtraNameFromTitle(final String pageTitle) {
		return PageSection.sectionNameFromTitle(pageTitle);
	}

	public Page pageExtraRight(final AbstractPage aPage)
	{
		return ZenThemeSettings.pageExtraRight(aPage);
	}

	public Page pageExtraTop(final AbstractPage aPage)
	{
		return ZenThemeSettings.pageExtraTop(aPage);
	}

	/**
	 * Theme-key form of getParseFileLocation.
	 */
	@SuppressWarnings("unused")
	public String parseFileLocation(String aThemeKey) {
		return ThemeResource.parseFileLocation(aThemeKey);
	}

	/**
	 * Asks Confluence's SpaceManager, obtained from Zen, for the user's personal space;
	 * hasPersonalSpace relies on the null result when there is none.
	 */
	@SuppressWarnings(
	{
			"rawtypes", "unused", "UnusedDeclaration"
	})
	public Space personalSpace(final ConfluenceUser aUser) {
		return Zen.getSpaceManager().getPersonalSpace(aUser);
	}

	/**
	 * Returns a raw List, so element type is not checked at compile time.
	 */
	@SuppressWarnings("unused")
	public List preloadImages(String spaceKey) {
		return ZenThemeSettings.preloadImages(spaceKey);
	}

	/**
	 * Render overloads take a page, an id or a space key and title, with optional context page and
	 * draft flag; all forward to Zen.render with the same arguments.
	 */
	@SuppressWarnings("unused")
	public String render(AbstractPage abstractPage) {
		return Zen.render(abstractPage);
	}

	@SuppressWarnings("unused")
	public String render(AbstractPage abstractPage, String pageIdAsString) {
		return Zen.render(abstractPage, pageIdAsString);
	}

	@SuppressWarnings("unused")
	public String render(AbstractPage renderedPage, AbstractPage contextPage) {
		return Zen.render(renderedPage, contextPage);
	}

	@SuppressWarnings("unused")
	public String render(AbstractPage renderedPage, AbstractPage contextPage, boolean useDraft) {
		return Zen.render(renderedPage, contextPage, useDraft);
	}

	@SuppressWarnings("unused")
	public String render(final AbstractPage anAbstractPage, boolean useDraft)
	{
		return Zen.render(anAbstractPage, useDraft);
	}

	public String render(long pageId) {
		return Zen.render(pageId);
	}

	@SuppressWarnings("unused")
	public String render(long pageId, boolean useDraft) {
		return Zen.render(pageId, useDraft);
	}

	public String render(String spaceKey, String title) {
		return Zen.render(spaceKey, title);
	}

	@SuppressWarnings("unused")
	public String render(String spaceKey, String title, boolean useDraft) {
		return Zen.render(spaceKey, title, useDraft);
	}

	/**
	 * Declares Exception, so any failure inside the section's column rendering reaches the caller
	 * unwrapped.
	 */
	public String renderColumn(final AbstractPage abstractPage, final String namedColumn, boolean useDraft) throws Exception
	{
		return ZenSection.forPageFromCache(abstractPage).renderColumn(namedColumn, useDraft);
	}

	/**
	 * Excerpts come from Zen.getExcerpt; the flag form lets Zen read from the draft.
	 */
	@SuppressWarnings("unused")
	public String renderExcerpt(final AbstractPage abstractPage) {
		return Zen.getExcerpt(abstractPage);
	}

	@SuppressWarnings("unused")
	public String renderExcerpt(final AbstractPage abstractPage, boolean useDraft) {
		return Zen.getExcerpt(abstractPage, useDraft);
	}

	/**
	 * Renders the main-column extras at the named position; like renderColumn, it declares
	 * Exception.
	 */
	public String renderMainColumnExtras(final AbstractPage abstractPage, final String position, boolean useDraft) throws Exception
	{
		return ZenSection.forPageFromCache(abstractPage).renderMainColumnExtras(position, useDraft);
	}

	/**
	 * Brand-driven rendering of the named file; IOException from ZenThemeSettings propagates.
	 */
	@SuppressWarnings("unused")
	public String renderWithBrandSettings(String filePathName, AbstractPage page, String spaceKey) throws IOException {
		return ZenThemeSettings.renderWithBrandSettings(filePathName, page, spaceKey);
	}

	/**
	 * Menu rendering for a page by menu name; declares Exception.
	 */
	@SuppressWarnings("unused")
	public String renderZenMenu(final AbstractPage page, final String menuName)
	throws Exception
	{
		return Zen.renderZenMenu(page, menuName);
	}

	@SuppressWarnings("unused")
	public boolean requireLabel(String spaceKey) {
		return ZenThemeSettings.requireLabel(spaceKey);
	}

	/**
	 * Clears theme setting caches only when Zen reports a browser reload, so calling it on every
	 * render does nothing on ordinary requests.
	 */
	@SuppressWarnings("unused")
	public void resetThemeSettingsCache() {
		if (Zen.isBrowserReload()) {
			ZenThemeSettings.resetCaches();
		}
	}

	@SuppressWarnings("unused")
	public int rightColumnWidth(AbstractPage page, boolean showLeftColumn, boolean showRightColumn) throws XhtmlException {
		return Zen.rightColumnWidth(page, showLeftColumn, showRightColumn);
	}

	/**
	 * Turns a root string into an id through Zen.
	 */
	public String safeId(final String root)
	{
		return Zen.safeId(root);
	}

	/**
	 * Read from the settings object for the space key.
	 */
	@SuppressWarnings("unused")
	public String searchTargetElement(String spaceKey) {
		return ZenThemeSettings.getSettings(spaceKey).searchTargetElement();
	}

	/**
	 * Section padding values are read from the theme settings for the page; side and top-bottom
	 * values, and their side-column forms, are separate fields.
	 */
	@SuppressWarnings("unused")
	public int sectionPaddingSide(final AbstractPage abstractPage) throws XhtmlException {
		return ZenThemeSettings.getSettings(abstractPage).getSectionPaddingSide();
	}

	@SuppressWarnings("unused")
	public int sectionPaddingTopBottom(final AbstractPage abstractPage) throws XhtmlException {
		return ZenThemeSettings.getSettings(abstractPage).getSectionPaddingTopBottom();
	}

	@SuppressWarnings("unused")
	public int sectionSideColumnPaddingSide(final AbstractPage abstractPage) throws XhtmlException {
		return ZenThemeSettings.getSettings(abstractPage).getSectionSideColumnPaddingSide();
	}

	@SuppressWarnings("unused")
	public int sectionSideColumnPaddingTopBottom(final AbstractPage abstractPage) throws XhtmlException {
		return ZenThemeSettings.getSettings(abstractPage).getSectionSideColumnPaddingTopBottom();
	}

	/**
	 * The display switches from here to shouldShowTop mostly read the settings for the page;
	 * shouldShowBreadcrumbs reads page-level settings from Zen instead, shouldShowSpaceSidebar
	 * asks Zen by space key, and shouldShowHeaderEverywhere takes no argument.
	 */
	@SuppressWarnings("unused")
	public boolean shouldFlagAncestorLinks(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).shouldFlagAncestorLinks();
	}

	@SuppressWarnings("unused")
	public boolean shouldOpenNewWindowForOutsideLinks(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).shouldOpenNewWindowForOutsideLinks();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowBottom(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowBottom();
	}

	/**
	 * Unlike its neighbours, this reads the page's own settings and may throw XhtmlException.
	 */
	public boolean shouldShowBreadcrumbs(final AbstractPage abstractPage) throws XhtmlException {
		return Zen.getZenPageSettings(abstractPage).getShowBreadcrumbs();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowComments(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowComments();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowFooter(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowFooter();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowHeaderEverywhere() {
		return ZenThemeSettings.showHeaderEverywhere();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowLabels(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowLabels();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowLeftColumn(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowLeftColumn();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowMenu(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowMenu();
	}

	/**
	 * Reads getShowPageMetaData, a getter with a different name from this method.
	 */
	@SuppressWarnings("unused")
	public boolean shouldShowMetaData(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowPageMetaData();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowPageNumbers(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowPageNumbers();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowPageTurners(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowPageTurners();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowRightColumn(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowRightColumn();
	}

	@SuppressWarnings("unused")
	public boolean shouldShowSpaceSidebar(String spaceKey) {
		return Zen.shouldShowSpaceSidebar(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean shouldShowTop(AbstractPage page) {
		return ZenThemeSettings.getSettings(page).getShowTop();
	}

	/**
	 * No argument; the switch is global in ZenThemeSettings.
	 */
	@SuppressWarnings("unused")
	public boolean shouldShowWelcomeMessage() {
		return ZenThemeSettings.showWelcomeMessage();
	}

	/**
	 * Read from the settings object for the space key.
	 */
	@SuppressWarnings("unused")
	public boolean shouldSuppressComalaWorkflowsInToolbar(String spaceKey) {
		return ZenThemeSettings.getSettings(spaceKey).shouldSuppressComalaWorkflowsInToolbar();
	}

	/**
	 * Space-level switches from ZenThemeSettings, read by key.
	 */
	@SuppressWarnings("unused")
	public boolean showBookmarksMenu(String spaceKey) {
		return ZenThemeSettings.showBookmarksMenu(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean showDashboardToAllUsers(String spaceKey) {
		return ZenThemeSettings.showDashboardToAllUsers(spaceKey);
	}

	public boolean showSpaceSidebarByDefault(String spaceKey) {
		return ZenThemeSettings.showSpaceSidebarByDefault(spaceKey);
	}

	public boolean showToolbarByDefault(String spaceKey) {
		return ZenThemeSettings.showToolbarByDefault(spaceKey);
	}

	/**
	 * Checks one named toolbar element for the space; the element key is passed through unchanged.
	 */
	public boolean showToolbarElement(String spaceKey, String key) {
		return ZenThemeSettings.showToolbarElement(spaceKey, key);
	}

	public boolean showToolbarToAnonymousUsers(String spaceKey) {
		return ZenThemeSettings.showToolbarToAnonymousUsers(spaceKey);
	}

	@SuppressWarnings("unused")
	public boolean showToolbarUserName() {
		return ZenThemeSettings.showToolbarUserName();
	}

	/**
	 * Space name from Zen by key.
	 */
	@SuppressWarnings("unused")
	public String spaceName(String spaceKey) {
		return Zen.getSpaceName(spaceKey);
	}

	/**
	 * Starts a timing; keep the returned Calendar and pass it with the same message to
	 * stopTimestamp.
	 */
	public Calendar startTimestamp(String aMessage) {
		return Zen.startTimestamp(aMessage);
	}

	/**
	 * Ends a timing begun by startTimestamp; the start argument must be the Calendar that call
	 * returned.
	 */
	@SuppressWarnings({"unused","UnusedDeclaration"})
	public void stopTimestamp(String aMessage, Calendar start) {
		Zen.stopTimestamp(aMessage, start);
	}

	/**
	 * Per-page switch from ZenThemeSettings.
	 */
	public boolean suppressBlogListNavigator(AbstractPage page) {
		return ZenThemeSettings.suppressBlogListNavigator(page);
	}

	@HtmlSafe
	@SuppressWarnings("unused")
	public String text(final String key) {
		return Zen.getText(key);
	}

	/**
	 * Takes a raw List of arguments; the array overload below passes Object[] to a separate
	 * Zen.getText form.
	 */
	@HtmlSafe
	@SuppressWarnings("unused")
	public String text(final String key, final List args) {
		return Zen.getText(key, args);
	}

	@HtmlSafe
	@SuppressWarnings("unused")
	public String text(final String key, final Object[] args) {
		return Zen.getText(key, args);
	}

	/**
	 * Records a single timing message, with no start value to pair.
	 */
	public void timestamp(String aMessage) {
		Zen.timestamp(aMessage);
	}

	/**
	 * Titleizing is done by ZenString.
	 */
	@SuppressWarnings("unused")
	public String titleize(final String aString)
	{
		return ZenString.titleize(aString);
	}

	public boolean useClassicMetadataFormat(String spaceKey) {
		return ZenThemeSettings.useClassicMetadataFormat(spaceKey);
	}

	/**
	 * Watermark names and images go through the space's brand to BrandPlugin, like images and
	 * gradients.
	 */
	@SuppressWarnings("unused")
	public List<String> watermarkNames(String spaceKey) {
		return BrandPlugin.getWatermarkNames(ZenThemeSettings.getBrand(spaceKey));
	}

	@SuppressWarnings("unused")
	public Map<String, Image> watermarks(String spaceKey) {
		return BrandPlugin.getWatermarks(ZenThemeSettings.getBrand(spaceKey));
	}

	/**
	 * Static, so code holding no ZenTheme instance can read the shared manager; it returns null
	 * until a setter call has stored one.
	 */
	public static PluginLicenseManager getPluginLicenseManager()
	{
		return pluginLicenseManager;
	}

	/**
	 * Instance setter for a static field, so the last call from any instance replaces the manager
	 * seen by all.
	 */
	public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager)
	{
		// The class name qualifier is needed because the parameter shadows the field; a bare
		// assignment would only set the parameter to itself.
		ZenTheme.pluginLicenseManager = pluginLicenseManager;
	}
}
