package com.alvolor.core;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.macro.MacroParameterTypeParser;
import com.atlassian.confluence.content.service.CommentService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.datetime.FriendlyDateFormatter;
import com.atlassian.confluence.core.datetime.RequestTimeThreadLocal;
import com.atlassian.confluence.diff.HtmlDiffer;
import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.macro.browser.MacroBrowserManager;
import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.BlogPostsCalendar;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.DraftService;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;
import com.atlassian.confluence.pages.persistence.dao.DraftDao;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.history.UserContentHistory;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.UserChecker;
import com.atlassian.confluence.util.diffs.MergerManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionHandler;
import com.atlassian.confluence.xhtml.api.MacroDefinitionReplacer;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.extras.common.LicenseException;
import com.atlassian.license.SIDManager;
import com.atlassian.mail.MailFactory;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.LinkResolver;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;

import com.alvolor.admin.ZenLicense;
import com.alvolor.bandana.ZenBandanaManager;
import com.alvolor.developer.ZenDeveloper;
import com.alvolor.drafts.AdhocWorkflowsDraftsHandler;
import com.alvolor.drafts.DraftHandler;
import com.alvolor.drafts.ZenDisableDraftsHandler;
import com.alvolor.drafts.ZenDraftHandler;
import com.alvolor.model.PageSection;
import com.alvolor.model.PageTreeWatch;
import com.alvolor.model.ZenMaster;
import com.alvolor.model.ZenPage;
import com.alvolor.model.ZenPageSettings;
import com.alvolor.model.ZenSection;
import com.alvolor.model.ZenSpace;
import com.alvolor.module.ZenModuleDescriptor;
import com.alvolor.module.ZenPlugin;
import com.alvolor.theme.ThemeResource;
import com.alvolor.theme.ZenTheme;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenFile;
import com.alvolor.util.ZenString;

import com.opensymphony.module.propertyset.PropertySetManager;
import com.opensymphony.webwork.ServletActionContext;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;

/**
 * The plug-in's one door to Confluence: static helpers over the host's components (pages, spaces,
 * users, permissions, drafts, macros in storage format, rendering, labels, settings and logging),
 * looked up by their Confluence bean names.
 */
public class Zen
{

	//
	// ENVIRONMENT: LOGGING, PROFILING, IDS, SMALL TEXT HELPERS
	//

	/** The Confluence version the stand-in host reports. */
	private static final String CONFLUENCE_VERSION = "5.10";

	/** Global Bandana key of the performance-profiling switch (the global settings screen). */
	private static final String PERFORMANCE_PROFILING_KEY = "com.alvolor.performance.profiling.enabled";

	/**
	 * Every plug-in message goes to this one logger, so a single log level setting controls the
	 * whole plug-in.
	 */
	private static final Logger LOG = LoggerFactory.getLogger("com.alvolor");

	/**
	 * One shared generator for all tokens; SecureRandom may be used by several threads at once.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Optional leading white space and sign, then digits; whatever follows the digits is ignored.
	 */
	private static final Pattern LEADING_INTEGER = Pattern.compile("^\\s*([-+]?\\d+)");

	/** True for a string with something other than whitespace in it. */
	public static boolean isSet(String aString)
	{
		return aString != null && aString.trim().length() > 0;
	}

	public static void log(String aMessage)
	{
		LOG.info(aMessage);
	}

	public static void logWarning(String aMessage)
	{
		LOG.warn(aMessage);
	}

	public static void logError(String aMessage)
	{
		LOG.error(aMessage);
	}

	public static void logError(String aMessage, Throwable aCause)
	{
		LOG.error(aMessage, aCause);
	}

	/** Logs the message with the time, when profiling is on. */
	public static void timestamp(String aMessage)
	{
		// %tT.%<tL prints the time with milliseconds, e.g. "14:03:07.250"; %< reuses the same
		// Calendar argument.
		if (isProfilingOn())
			LOG.info(String.format("%tT.%<tL %s", Calendar.getInstance(), aMessage));
	}

	/** The start of a timed step, logged when profiling is on; hand it to stopTimestamp. */
	public static Calendar startTimestamp(String aMessage)
	{
		timestamp("start: " + aMessage);
		// The start is taken after the start message is logged, so the logging is not counted in
		// the step's time.
		return Calendar.getInstance();
	}

	/** Logs the time the step took since startTimestamp, when profiling is on. */
	public static void stopTimestamp(String aMessage, Calendar aStart)
	{
		// The elapsed milliseconds are computed even when profiling is off, but they are only
		// logged when it is on.
		timestamp("stop: " + aMessage + " (" + (System.currentTimeMillis() - aStart.getTimeInMillis()) + " ms)");
	}

	public static boolean isProfilingOn()
	{
		// Read from Bandana on every call, so switching profiling on or off takes effect at once.
		return ZenBandanaManager.getBooleanEntry(null, PERFORMANCE_PROFILING_KEY);
	}

	public static void setPerformanceProfiling(boolean isOn)
	{
		ZenBandanaManager.saveEntry(null, PERFORMANCE_PROFILING_KEY, isOn);
	}

	/** The site's performance-optimization setting (global Bandana, on by default). */
	public static boolean isPerformanceOptimized()
	{
		return ZenThemeSettings.isPerformanceOptimized();
	}

	/** A new id, unique across calls and host runs, usable as an HTML id: "zen" and hex digits. */
	public static String safeId()
	{
		return safeId("zen");
	}

	/** A new id, unique across calls and host runs: the root followed by hex digits. */
	public static String safeId(String aRoot)
	{
		// The dashes are removed so the id stays one token of letters and digits: the root
		// followed by 32 hex digits.
		return aRoot + UUID.randomUUID().toString().replace("-", "");
	}

	/** A random token of letters and digits, hard to guess (a registration token or password). */
	public static String generateToken()
	{
		// 130 random bits written in base 32: at most 26 characters of 0-9 and a-v, fewer when the
		// leading bits are zero.
		return new BigInteger(130, RANDOM).toString(32);
	}

	/** The whole number a text starts with ("12px" gives 12), or 0 when it starts with none. */
	public static int parseInteger(String aString)
	{
		Matcher matcher = LEADING_INTEGER.matcher(aString);
		// "12px" gives 12, "-3em" gives -3, "px12" gives 0. A digit run beyond the int range makes
		// parseInt throw NumberFormatException.
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	/** The parts that are set, joined with spaces (e.g. CSS class names). */
	public static String join(String... theParts)
	{
		StringBuilder result = new StringBuilder();
		for (String part : theParts)
		{
			// Null and blank parts are skipped, so join(" a ", null, "", "b") gives "a b".
			if (!isSet(part))
				continue;
			// A separator goes only between parts, never in front of the first or after the last.
			if (result.length() > 0)
				result.append(' ');
			result.append(part.trim());
		}
		return result.toString();
	}

	/** A pixel size plus some pixels: "12px" and 4 give "16px". */
	public static String addPixelString(String aPixelString, int thePixels)
	{
		// Any unit is replaced by px and any fraction is dropped: "1.5em" and 4 give "5px".
		return (parseInteger(aPixelString) + thePixels) + "px";
	}

	//
	// ENVIRONMENT: LOCATIONS AND THE HOST
	//

	/** True when the theme's files come from the developer's folder (theme development mode). */
	public static boolean isDeveloperMode()
	{
		return ZenDeveloper.shouldUseExternalFiles(ThemeResource.THEME_KEY);
	}

	/** The folder "zen" in the host's home, made when missing. */
	public static String getZenConfigLocation()
	{
		File folder = new File(((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getConfluenceHome(), "zen");
		// mkdirs does nothing when the folder already exists. Its result is not checked, so a
		// folder that cannot be made only shows up when it is used.
		folder.mkdirs();
		return folder.getPath();
	}

	/** The folder of the installed brand plug-ins, in the Zen config folder, made when missing. */
	public static String getBrandPluginLocation()
	{
		File folder = new File(getZenConfigLocation(), "brands");
		folder.mkdirs();
		return folder.getPath();
	}

	/** Where templates #parse the theme's files from (the jar's theme folder, or themedev/...). */
	public static String getThemeResourcePath()
	{
		return ThemeResource.parseFileLocation();
	}

	public static String getContextPath()
	{
		return ((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getWebAppContextPath();
	}

	public static String getBaseUrl()
	{
		return getSettingsManager().getGlobalSettings().getBaseUrl();
	}

	/** "http" or "https": the current request's, else the base URL's. */
	public static String getHttpScheme()
	{
		HttpServletRequest request = getServletRequest();
		// Outside a request the base URL decides; URI.create throws IllegalArgumentException when
		// the base URL cannot be parsed.
		return request != null ? request.getScheme() : URI.create(getBaseUrl()).getScheme();
	}

	/** The host name of the current request, else the base URL's. */
	public static String getDomainName()
	{
		HttpServletRequest request = getServletRequest();
		return request != null ? request.getServerName() : URI.create(getBaseUrl()).getHost();
	}

	/** The HTTP request of this thread, or null outside a request. */
	public static HttpServletRequest getServletRequest()
	{
		return ServletActionContext.getRequest();
	}

	/**
	 * True when the current request is a browser reload, which asks caches to check again
	 * (Cache-Control max-age=0 or no-cache, or Pragma no-cache).
	 */
	public static boolean isBrowserReload()
	{
		HttpServletRequest request = getServletRequest();
		if (request == null)
			return false;
		// String.valueOf turns a missing header into "null", which contains none of the markers,
		// so no null check is needed.
		String cacheControl = String.valueOf(request.getHeader("Cache-Control"));
		return cacheControl.contains("max-age=0") || cacheControl.contains("no-cache")
			|| String.valueOf(request.getHeader("Pragma")).contains("no-cache");
	}

	/** True when the current request comes from a mobile browser (its User-Agent says "Mobi"). */
	public static boolean isMobile()
	{
		HttpServletRequest request = getServletRequest();
		// A missing User-Agent header becomes "null" and so counts as not mobile.
		return request != null && String.valueOf(request.getHeader("User-Agent")).contains("Mobi");
	}

	public static String getSiteTitle()
	{
		return getSettingsManager().getGlobalSettings().getSiteTitle();
	}

	/** Confluence's build number. */
	public static String getBuildNumber()
	{
		return ((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getBuildNumber();
	}

	/** The version of this plug-in, from its descriptor. */
	public static String getZenVersion()
	{
		return ThemeResource.getZenPlugin().getPluginInformation().getVersion();
	}

	public static boolean isZenVersionAtLeast(String aVersion)
	{
		return compareVersions(getZenVersion(), aVersion) >= 0;
	}

	public static boolean isConfluenceVersionAtLeast(String aVersion)
	{
		return compareVersions(CONFLUENCE_VERSION, aVersion) >= 0;
	}

	/**
	 * Compares dotted versions number by number ("5.10" is after "5.9.5"); a missing part counts
	 * as 0 and each part is read as the number it starts with.
	 */
	private static int compareVersions(String aVersion, String anotherVersion)
	{
		// The dot is escaped because split takes a regular expression, and a bare "." would match
		// every character.
		String[] parts = aVersion.split("\\.");
		String[] otherParts = anotherVersion.split("\\.");
		// Runs to the longer version's length, so "5" and "5.0" compare as equal.
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++)
		{
			// Each part counts as the number it starts with, so a part such as "2-beta" counts as
			// 2.
			int part = i < parts.length ? parseInteger(parts[i]) : 0;
			int otherPart = i < otherParts.length ? parseInteger(otherParts[i]) : 0;
			// The first part that differs decides: "5.10" against "5.9.5" compares 10 with 9 and
			// gives 1.
			if (part != otherPart)
				return part < otherPart ? -1 : 1;
		}
		return 0;
	}

	/** Returns at once: the stand-in host is set up before it serves anything. */
	public static void waitForConfluenceSetupComplete()
	{
	}

	public static SettingsManager getSettingsManager()
	{
		return (SettingsManager) ContainerManager.getComponent("settingsManager");
	}

	public static DarkFeaturesManager getDarkFeaturesManager()
	{
		return (DarkFeaturesManager) ContainerManager.getComponent("darkFeaturesManager");
	}

	public static WebResourceManager getWebResourceManager()
	{
		return (WebResourceManager) ContainerManager.getComponent("webResourceManager");
	}

	public static ClusterManager getClusterManager()
	{
		return (ClusterManager) ContainerManager.getComponent("clusterManager");
	}

	public static SIDManager getSidManager()
	{
		return (SIDManager) ContainerManager.getComponent("sidManager");
	}

	//
	// USERS AND GROUPS
	//

	public static UserAccessor getUserAccessor()
	{
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
	}

	public static GroupManager getGroupManager()
	{
		return (GroupManager) ContainerManager.getComponent("groupManager");
	}

	public static UserChecker getUserChecker()
	{
		return (UserChecker) ContainerManager.getComponent("userChecker");
	}

	/** The property set library's manager, for templates that look property sets up. */
	public static PropertySetManager getPropertySetManager()
	{
		// A new manager on every call; nothing is kept between calls.
		return new PropertySetManager();
	}

	/** The user of the current request, or null when anonymous. */
	public static ConfluenceUser getUser()
	{
		return AuthenticatedUserThreadLocal.get();
	}

	/** The user of that name, or null when there is none. */
	public static ConfluenceUser getUser(String aName)
	{
		return getUserAccessor().getUser(aName);
	}

	/** The current user's name, or null when anonymous. */
	public static String getUsername()
	{
		return isAnonymousUser() ? null : getUser().getName();
	}

	public static boolean isAnonymousUser()
	{
		return getUser() == null;
	}

	/** Whether a user of that name exists. */
	public static boolean isUsernameValid(String aName)
	{
		return getUser(aName) != null;
	}

	public static boolean isDeactivated(User aUser)
	{
		return getUserAccessor().isDeactivated(aUser);
	}

	/** The group of that name, or null when there is none. */
	public static Group getGroup(String aName)
	{
		return getUserAccessor().getGroup(aName);
	}

	/** Whether the current user is a member of the group; false when anonymous. */
	public static boolean isGroupMember(String aGroupName)
	{
		return isGroupMember(getUser(), aGroupName);
	}

	public static boolean isGroupMember(User aUser, String aGroupName)
	{
		// A null user gives false without asking the user accessor.
		return aUser != null && getUserAccessor().hasMembership(aGroupName, aUser.getName());
	}

	/** Whether the user is a member of any of the groups. */
	public static boolean isGroupMember(User aUser, List<String> theGroupNames)
	{
		// An empty list gives false.
		for (String groupName : theGroupNames)
			if (isGroupMember(aUser, groupName))
				return true;
		return false;
	}

	/** The users of those names, leaving out names of no user. */
	public static List<User> usersFromNames(List<String> theNames) throws EntityException
	{
		List<User> users = new ArrayList<User>();
		for (String name : theNames)
		{
			User user = getUser(name);
			if (user != null)
				users.add(user);
		}
		return users;
	}

	/**
	 * Creates a user with that password, a member of the groups; null when the name is taken.
	 */
	public static User createUser(String aName, String aFullName, String anEmail, String aPassword, String[] theGroupNames)
	{
		// A taken name returns null before anything is created, and no memberships change.
		if (getUser(aName) != null)
			return null;
		User user = getUserAccessor().createUser(aName, aFullName, anEmail, aPassword);
		// theGroupNames must not be null; an empty array adds the user to no group.
		for (String groupName : theGroupNames)
			addUserToGroup(user, groupName);
		return user;
	}

	public static void addUserToGroup(User aUser, String aGroupName)
	{
		getUserAccessor().addMembership(aGroupName, aUser.getName());
	}

	public static void removeUserFromGroup(User aUser, String aGroupName)
	{
		getUserAccessor().removeMembership(aGroupName, aUser.getName());
	}

	public static void setPassword(User aUser, String aPassword)
	{
		getUserAccessor().alterPassword(aUser, aPassword);
	}

	/**
	 * The first word of the user's full name and the initial of the last one, e.g. "Jane D."; the
	 * full name when it is one word, the user name when there is no full name, "" for no user.
	 */
	public static String firstNameLastInitial(User aUser)
	{
		if (aUser == null)
			return "";
		// A null full name is treated like an empty one.
		String fullName = aUser.getFullName() == null ? "" : aUser.getFullName().trim();
		if (fullName.isEmpty())
			return aUser.getName();
		// Splitting on runs of white space, so "Jane  van Doe" gives "Jane D." and only the last
		// word gives the initial.
		String[] names = fullName.split("\\s+");
		return names.length == 1 ? names[0] : names[0] + " " + names[names.length - 1].charAt(0) + ".";
	}

	//
	// USER PREFERENCES AND PERSONAL PROPERTIES
	//

	public static ConfluenceUserPreferences getUserPreferences(User aUser)
	{
		return getUserAccessor().getConfluenceUserPreferences(aUser);
	}

	public static ConfluenceUserPreferences confluenceUserPreferences(User aUser)
	{
		return getUserPreferences(aUser);
	}

	/** Whether the user wants mail about the user's own changes; false for no user. */
	public static boolean notifyUserOnOwnActions(User aUser)
	{
		return aUser != null && getUserPreferences(aUser).isNotifyForMyOwnActions();
	}

	/** The current user's time zone; the site's for an anonymous user. */
	public static com.atlassian.confluence.core.TimeZone getUserTimeZone()
	{
		return getUserPreferences(getUser()).getTimeZone();
	}

	/** Keeps the time zone as the user's preference; an anonymous user (null) has none to keep. */
	public static void setUserTimeZone(User aUser, com.atlassian.confluence.core.TimeZone aTimeZone)
	{
		if (aUser != null)
			getUserPreferences(aUser).setTimeZone(aTimeZone);
	}

	/** The zone's name with its standard offset from UTC, e.g. "(UTC+01:00) Europe/Paris". */
	public static String timeZoneCaption(com.atlassian.confluence.core.TimeZone aTimeZone)
	{
		// getRawOffset ignores daylight saving time; milliseconds become whole minutes.
		int minutes = aTimeZone.getWrappedTimeZone().getRawOffset() / 60000;
		// Sign and absolute value are taken apart, so -210 minutes prints as "-03:30", not
		// "-03:-30".
		return String.format("(UTC%s%02d:%02d) %s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60,
			aTimeZone.getID());
	}

	/** The caption of the site's default zone, marked as the default. */
	public static String timeZoneCaptionDefault(com.atlassian.confluence.core.TimeZone aTimeZone)
	{
		return timeZoneCaption(aTimeZone) + " (default)";
	}

	/** Formats dates in the user's time zone and language. */
	public static DateFormatter getUserDateFormatter(User aUser)
	{
		return getUserPreferences(aUser).getDateFormatter(
			(FormatSettingsManager) ContainerManager.getComponent("formatSettingsManager"),
			(LocaleManager) ContainerManager.getComponent("localeManager"));
	}

	/** How long ago the date was for the current user, e.g. "5 minutes ago" or "yesterday at 4:30 PM". */
	public static String formatFriendlyDate(Date aDate)
	{
		com.atlassian.confluence.util.i18n.Message message =
			new FriendlyDateFormatter(RequestTimeThreadLocal.getTimeOrNow(), getUserDateFormatter(getUser())).getFormatMessage(aDate);
		return getI18n().getText(message.getKey(), message.getArguments());
	}

	/** The current user's boolean property of that key; false when unset or anonymous. */
	public static boolean getPersonalInformationBooleanProperty(String aKey)
	{
		return getPersonalInformationBooleanProperty(getUser(), aKey);
	}

	public static boolean getPersonalInformationBooleanProperty(User aUser, String aKey)
	{
		return aUser != null && getUserAccessor().getPropertySet(aUser).getBoolean(aKey);
	}

	/** Keeps the value for the current user; nothing is kept for an anonymous user. */
	public static void setPersonalInformationBooleanProperty(String aKey, boolean aValue)
	{
		setPersonalInformationBooleanProperty(getUser(), aKey, aValue);
	}

	public static void setPersonalInformationBooleanProperty(User aUser, String aKey, boolean aValue)
	{
		if (aUser != null)
			getUserAccessor().getPropertySet(aUser).setBoolean(aKey, aValue);
	}

	/** The user's text property of that key; null when unset or anonymous. */
	public static String getPersonalInformationTextProperty(User aUser, String aKey)
	{
		return aUser == null ? null : getUserAccessor().getPropertySet(aUser).getText(aKey);
	}

	/** Keeps the text for the current user; nothing is kept for an anonymous user. */
	public static void setPersonalInformationTextProperty(String aKey, String aValue)
	{
		setPersonalInformationTextProperty(getUser(), aKey, aValue);
	}

	public static void setPersonalInformationTextProperty(User aUser, String aKey, String aValue)
	{
		if (aUser != null)
			getUserAccessor().getPropertySet(aUser).setText(aKey, aValue);
	}

	//
	// I18N
	//

	/** The texts in the current user's language. */
	public static I18NBean getI18n()
	{
		return getI18n(getUser());
	}

	/** The texts in the user's language. */
	public static I18NBean getI18n(User aUser)
	{
		LocaleManager localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
		return ((I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory")).getI18NBean(localeManager.getLocale(aUser));
	}

	/** The text of the key in the current user's language; the key itself when there is none, null for null. */
	public static String getText(String aKey)
	{
		return getI18n().getText(aKey);
	}

	/** The text of the key with the arguments put into its {0}, {1}... places. */
	public static String getText(String aKey, Object[] theArguments)
	{
		return getI18n().getText(aKey, theArguments);
	}

	public static String getText(String aKey, List<?> theArguments)
	{
		return getI18n().getText(aKey, theArguments);
	}

	/** The text of the key, or the key itself when there is none. */
	public static String i18nSafe(String aKey)
	{
		return getText(aKey);
	}

	//
	// PERMISSIONS
	//

	public static PermissionManager getPermissionManager()
	{
		return (PermissionManager) ContainerManager.getComponent("permissionManager");
	}

	/** Whether the current user is a member of confluence-administrators. */
	public static boolean isConfluenceAdministrator()
	{
		return getPermissionManager().isConfluenceAdministrator(getUser());
	}

	/** The permission check without the exemption of Confluence administrators. */
	public static boolean hasPermissionNoExemptions(User aUser, Permission aPermission, Object aTarget)
	{
		return getPermissionManager().hasPermissionNoExemptions(aUser, aPermission, aTarget);
	}

	/** Whether the current user may do that to the target (content or a space); false for null. */
	private static boolean currentUserMay(Permission aPermission, Object aTarget)
	{
		// A null target gives false without asking the permission manager.
		return aTarget != null && getPermissionManager().hasPermission(getUser(), aPermission, aTarget);
	}

	/** Whether the current user may do that in the space of that key; false for an unknown space. */
	private static boolean currentUserMayInSpace(Permission aPermission, String aSpaceKey)
	{
		return currentUserMay(aPermission, getSpace(aSpaceKey));
	}

	public static boolean canView(ContentEntityObject aContent)
	{
		return currentUserMay(Permission.VIEW, aContent);
	}

	public static boolean canEdit(AbstractPage aPage)
	{
		return currentUserMay(Permission.EDIT, aPage);
	}

	/** Whether the current user may edit the page or blog post of that id. */
	public static boolean canEditPage(String aPageId)
	{
		return canEdit(getPageOrBlogPost(aPageId));
	}

	public static boolean canEditSections(AbstractPage aPage)
	{
		return canEdit(aPage);
	}

	public static boolean canDelete(AbstractPage aPage)
	{
		return currentUserMay(Permission.REMOVE, aPage);
	}

	public static boolean canRemove(AbstractPage aPage)
	{
		return canDelete(aPage);
	}

	public static boolean canExport(AbstractPage aPage)
	{
		return currentUserMay(Permission.EXPORT, aPage);
	}

	/** Whether the current user may set the page's restrictions. */
	public static boolean canRestrict(AbstractPage aPage)
	{
		return currentUserMay(Permission.SET_PERMISSIONS, aPage);
	}

	/** Whether the page has restrictions of its own, or a View restriction on an ancestor page. */
	public static boolean hasRestrictions(AbstractPage aPage)
	{
		// The page's own View or Edit restriction counts.
		if (aPage.getContentPermissionSet("View") != null || aPage.getContentPermissionSet("Edit") != null)
			return true;
		// Ancestors are checked only for View restrictions; a blog post is not a Page, so it has
		// no ancestors to check.
		if (aPage instanceof Page)
			for (Page ancestor : ((Page) aPage).getAncestors())
				if (ancestor.getContentPermissionSet("View") != null)
					return true;
		return false;
	}

	/** The names of the groups the page's own View restriction admits, as the edit form takes them. */
	public static String getViewPermissionsGroupString(AbstractPage aPage)
	{
		return restrictionNames(aPage, "View", true);
	}

	public static String getViewPermissionsUserString(AbstractPage aPage)
	{
		return restrictionNames(aPage, "View", false);
	}

	public static String getEditPermissionsGroupString(AbstractPage aPage)
	{
		return restrictionNames(aPage, "Edit", true);
	}

	public static String getEditPermissionsUserString(AbstractPage aPage)
	{
		return restrictionNames(aPage, "Edit", false);
	}

	/** The group or user names of the page's own restriction of that type, joined by commas; "" for none. */
	private static String restrictionNames(AbstractPage aPage, String aType, boolean groups)
	{
		ContentPermissionSet restriction = aPage.getContentPermissionSet(aType);
		if (restriction == null)
			return "";
		StringBuilder names = new StringBuilder();
		// Names are joined with "," and no spaces, e.g. "devs,admins".
		for (String name : groups ? restriction.getGroupNames() : restriction.getUserNames())
			names.append(names.length() == 0 ? "" : ",").append(name);
		return names.toString();
	}

	/** Whether the current user may view the space of that key; false for an empty or unknown key. */
	public static boolean canReadSpace(String aSpaceKey)
	{
		return currentUserMayInSpace(Permission.VIEW, aSpaceKey);
	}

	/** Whether the current user may add pages to the space. */
	public static boolean canCreate(Space aSpace)
	{
		return currentUserMay(Permission.EDIT, aSpace);
	}

	public static boolean canAttach(Space aSpace)
	{
		return currentUserMay(Permission.EDIT, aSpace);
	}

	public static boolean canAttach(String aSpaceKey)
	{
		return currentUserMayInSpace(Permission.EDIT, aSpaceKey);
	}

	public static boolean canBlog(Space aSpace)
	{
		return currentUserMay(Permission.EDIT, aSpace);
	}

	public static boolean canBlog(String aSpaceKey)
	{
		return currentUserMayInSpace(Permission.EDIT, aSpaceKey);
	}

	public static boolean canComment(Space aSpace)
	{
		return currentUserMay(Permission.EDIT, aSpace);
	}

	public static boolean canComment(String aSpaceKey)
	{
		return currentUserMayInSpace(Permission.EDIT, aSpaceKey);
	}

	/** Whether the current user may remove blog posts of the space. */
	public static boolean canDeleteBlogposts(String aSpaceKey)
	{
		return currentUserMayInSpace(Permission.REMOVE, aSpaceKey);
	}

	public static boolean canAdministerSpace(Space aSpace)
	{
		return currentUserMay(Permission.ADMINISTER, aSpace);
	}

	public static boolean canAdministerSpace(String aSpaceKey)
	{
		return currentUserMayInSpace(Permission.ADMINISTER, aSpaceKey);
	}

	/** Whether the current user may set the space's permissions. */
	public static boolean canSetPermissions(Space aSpace)
	{
		return currentUserMay(Permission.SET_PERMISSIONS, aSpace);
	}

	public static boolean canExportSpace(String aSpaceKey)
	{
		return currentUserMayInSpace(Permission.EXPORT, aSpaceKey);
	}

	/** Only Confluence administrators create spaces. */
	public static boolean canCreateSpace()
	{
		return isConfluenceAdministrator();
	}

	/** Any logged-in user may create a personal space. */
	public static boolean canCreatePersonalSpace()
	{
		return !isAnonymousUser();
	}

	/** Any logged-in user may browse the people directory. */
	public static boolean canViewPeopleDirectory()
	{
		return !isAnonymousUser();
	}

	/** Whether the current user may edit the admin notice page the space shows (or create it in its space). */
	public static boolean canEditAdminNotice(String aSpaceKey)
	{
		ZenSpace space = ZenSpace.get(aSpaceKey);
		// While the space has no admin notice page, the check becomes whether the user may create
		// pages in the notice's space.
		return canEditSectionPage(space.getAdminNotice(), space.getAdminNoticeSpace());
	}

	public static boolean canEditSpaceHeader(String aSpaceKey)
	{
		ZenSpace space = ZenSpace.get(aSpaceKey);
		return canEditSectionPage(space.getHeader(), space.getHeaderSpace());
	}

	public static boolean canEditSpaceFooter(String aSpaceKey)
	{
		ZenSpace space = ZenSpace.get(aSpaceKey);
		return canEditSectionPage(space.getFooter(), space.getFooterSpace());
	}

	public static boolean canEditSpaceMenu(String aSpaceKey)
	{
		ZenSpace space = ZenSpace.get(aSpaceKey);
		return canEditSectionPage(space.getMenu(), space.getMenuSpace());
	}

	/** Whether the current user may edit the site menu: the menu of the site's home space. */
	public static boolean canEditSiteMenu()
	{
		return canEditSpaceMenu(getSiteHomeSpaceKey());
	}

	/** May edit the page that holds a space's section, or, while it does not exist, create it in its space. */
	private static boolean canEditSectionPage(Page aPage, Space aSpace)
	{
		// A null page falls back to create permission in the space; a null space then gives false
		// through currentUserMay.
		return aPage != null ? canEdit(aPage) : canCreate(aSpace);
	}

	/** The spaces the current user may view. */
	public static List<Space> getViewableSpaces()
	{
		List<Space> spaces = new ArrayList<Space>();
		// Every space is checked one at a time against the current user's View permission.
		for (Space space : ((SpaceManager) ContainerManager.getComponent("spaceManager")).getAllSpaces())
			if (currentUserMay(Permission.VIEW, space))
				spaces.add(space);
		return spaces;
	}

	public static List<Space> permittedSpaces()
	{
		return getViewableSpaces();
	}

	//
	// CONTENT: PAGES, BLOG POSTS, SPACES, ATTACHMENTS AND COMMENTS
	//

	public static PageManager getPageManager()
	{
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	public static SpaceManager getSpaceManager()
	{
		return (SpaceManager) ContainerManager.getComponent("spaceManager");
	}

	public static BandanaManager getBandanaManager()
	{
		return (BandanaManager) ContainerManager.getComponent("bandanaManager");
	}

	public static ContentPropertyManager getContentPropertyManager()
	{
		return (ContentPropertyManager) ContainerManager.getComponent("contentPropertyManager");
	}

	protected static AttachmentManager contentAttachmentManager()
	{
		return (AttachmentManager) ContainerManager.getComponent("attachmentManager");
	}

	protected static CommentManager contentCommentManager()
	{
		return (CommentManager) ContainerManager.getComponent("commentManager");
	}

	// Versions

	/** A copy of the page as it is now, to hand to a save as the original version. */
	public static AbstractPage clone(AbstractPage page)
	{
		return (AbstractPage) page.clone();
	}

	/** The current version of the page (the page itself when it is current); null for null. */
	public static AbstractPage getCurrent(AbstractPage page)
	{
		return (page == null) ? null : (AbstractPage) page.getLatestVersion();
	}

	/** The version of that number of the page, or null. */
	public static AbstractPage getPageVersion(AbstractPage page, int version)
	{
		return (AbstractPage) getPageManager().getOtherVersion(page, version);
	}

	/** The version after this one, or null for the current version. */
	public static AbstractPage getNextVersion(AbstractPage page)
	{
		return getPageVersion(page, page.getVersion() + 1);
	}

	/** The version before this one, or null for the first version. */
	public static AbstractPage getPreviousVersion(AbstractPage page)
	{
		return getPageVersion(page, page.getVersion() - 1);
	}

	/** Whether the page is an old version of a page. */
	public static boolean isHistorical(AbstractPage page)
	{
		return page != null && !page.isLatestVersion();
	}

	/** Whether the page is in the trash. */
	public static boolean isDeleted(AbstractPage page)
	{
		return page != null && page.isDeleted();
	}

	// Kinds of content

	public static boolean isPage(AbstractPage page)
	{
		return page instanceof Page;
	}

	public static boolean isPage(String pageIdAsString)
	{
		return isPage(getPageOrBlogPost(pageIdAsString));
	}

	public static boolean isBlog(AbstractPage page)
	{
		return page instanceof BlogPost;
	}

	public static boolean isBlog(String pageIdAsString)
	{
		return isBlog(getPageOrBlogPost(pageIdAsString));
	}

	/** Whether the page is the home page of its space. */
	public static boolean isHomePage(AbstractPage page)
	{
		return page instanceof Page && ((Page) page).isHomePage();
	}

	// Lookups

	/** The page or blog post of that id (also an old version), or null for 0 or an unknown id. */
	public static AbstractPage getPageOrBlogPost(long pageId)
	{
		return getPageManager().getAbstractPage(pageId);
	}

	/** The page or blog post of that id, or null for a blank, malformed or unknown id. */
	public static AbstractPage getPageOrBlogPost(String pageIdAsString)
	{
		try
		{
			// The id is trimmed first. Letters, or a number beyond the long range, make parseLong
			// throw, and the result is null.
			return isSet(pageIdAsString) ? getPageOrBlogPost(Long.parseLong(pageIdAsString.trim())) : null;
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/** The current page of that title in the space, or null. */
	public static Page getPage(String spaceKey, String title)
	{
		return getPageManager().getPage(spaceKey, title);
	}

	/** The page or blog post the comment is on. */
	public static AbstractPage getPage(Comment comment)
	{
		// A comment whose owner is not a page or blog post gives null.
		return (comment.getOwner() instanceof AbstractPage) ? (AbstractPage) comment.getOwner() : null;
	}

	public static boolean pageExists(String spaceKey, String title)
	{
		return getPage(spaceKey, title) != null;
	}

	/** The blog post of that title in the space posted on that day (null: today), or null. */
	public static BlogPost getBlogPost(String spaceKey, String title, Date day)
	{
		// With no day given, the calendar stays at now in the host's default time zone.
		Calendar calendar = Calendar.getInstance();
		if (day != null)
			calendar.setTime(day);
		return getPageManager().getBlogPost(spaceKey, title, calendar);
	}

	public static boolean blogPostExists(String spaceKey, String title, Date day)
	{
		return getBlogPost(spaceKey, title, day) != null;
	}

	public static boolean blogPostExists(String spaceKey, String title, Calendar day)
	{
		return blogPostExists(spaceKey, title, day.getTime());
	}

	/** The space of that key, or null for a blank or unknown key. */
	public static Space getSpace(String spaceKey)
	{
		return isSet(spaceKey) ? getSpaceManager().getSpace(spaceKey) : null;
	}

	public static Space getSpace(AbstractPage page)
	{
		return (page == null) ? null : page.getSpace();
	}

	public static String getSpaceKey(AbstractPage page)
	{
		return (page == null) ? null : page.getSpaceKey();
	}

	public static String getSpaceKey(long pageId)
	{
		return getSpaceKey(getPageOrBlogPost(pageId));
	}

	/** The name of the space of that key, or null. */
	public static String getSpaceName(String spaceKey)
	{
		Space space = getSpace(spaceKey);
		return (space == null) ? null : space.getName();
	}

	public static boolean isSpace(String spaceKey)
	{
		return getSpace(spaceKey) != null;
	}

	/** The home page of the space of that key, or null. */
	public static Page getSpaceHomePage(String spaceKey)
	{
		Space space = getSpace(spaceKey);
		return (space == null) ? null : space.getHomePage();
	}

	public static List<Space> getAllSpaces()
	{
		return getSpaceManager().getAllSpaces();
	}

	/**
	 * The site's home space: the first space created that is not a personal space; null when
	 * there is none. (The stand-in's global settings name no site home page.)
	 */
	public static String getSiteHomeSpaceKey()
	{
		// The first non-personal space in the order getAllSpaces returns them wins.
		for (Space space : getAllSpaces())
			if (!space.isPersonal())
				return space.getKey();
		return null;
	}

	/** The home page of the site's home space, or null. */
	public static Page getSiteHomePage()
	{
		return getSpaceHomePage(getSiteHomeSpaceKey());
	}

	/** The address of the site's home page, or of the site root when there is none. */
	public static String getSiteHomeUrl()
	{
		Page homePage = getSiteHomePage();
		// With no home page this is the context path plus "/", so the address is never null.
		return (homePage == null) ? getContextPath() + "/" : getPageURL(homePage, true);
	}

	public static boolean isSiteHomeSpace(String spaceKey)
	{
		// A null key, or a site with no home space, gives false.
		return spaceKey != null && spaceKey.equals(getSiteHomeSpaceKey());
	}

	public static boolean isSiteHomeSpace(Space space)
	{
		return space != null && isSiteHomeSpace(space.getKey());
	}

	public static boolean isSiteHomeSpace(AbstractPage page)
	{
		return isSiteHomeSpace(getSpaceKey(page));
	}

	/** The title of the site's home page, for the first breadcrumb; null when there is none. */
	public static String getHomePageCrumbTitle()
	{
		Page homePage = getSiteHomePage();
		return (homePage == null) ? null : homePage.getTitle();
	}

	/** The root page of the space's Zen pages (".zen"), or null. */
	public static Page configurationRoot(String spaceKey)
	{
		return getPage(spaceKey, PageSection.getTitleZenRoot());
	}

	// The page tree

	/** The children of the page not in the trash, in order; a new list. */
	public static List<Page> getChildren(Page page)
	{
		// A null page gives a fresh empty list. Otherwise the children come from the current
		// version, so an old version's children are the same as the page's.
		return (page == null) ? new ArrayList<Page>() : getCurrentPage(page).getSortedChildren();
	}

	/** The ancestors of the page, from the top of the tree down to its parent. */
	public static List<Page> getAncestors(Page page)
	{
		return getCurrentPage(page).getAncestors();
	}

	/** The pages at the top of the space's tree, in order. */
	public static List<Page> getTopLevelPages(Space space)
	{
		return getPageManager().getTopLevelPages(space);
	}

	/** The next sibling of the page, or null. */
	public static Page getNextPage(Page page)
	{
		List<Page> siblings = getSiblings(page);
		// indexOf gives -1 when the page is not among its siblings, and the result is then null.
		int index = siblings.indexOf(getCurrentPage(page));
		return (index < 0 || index + 1 >= siblings.size()) ? null : siblings.get(index + 1);
	}

	/** The previous sibling of the page, or null. */
	public static Page getPreviousPage(Page page)
	{
		List<Page> siblings = getSiblings(page);
		int index = siblings.indexOf(getCurrentPage(page));
		// index <= 0 covers both the first sibling and a page not found.
		return (index <= 0) ? null : siblings.get(index - 1);
	}

	/** The children of the page's parent, or the top-level pages of its space, in order. */
	protected static List<Page> getSiblings(Page page)
	{
		Page parent = getCurrentPage(page).getParent();
		// A page with no parent is a top-level page, so its siblings are the top-level pages of
		// its space.
		return (parent == null) ? getTopLevelPages(page.getSpace()) : parent.getSortedChildren();
	}

	protected static Page getCurrentPage(Page page)
	{
		return page.getLatestVersion();
	}

	/**
	 * The number of levels from the ancestor down to the descendant: 0 for the same page, 1 for a
	 * child; -1 when the one is not an ancestor of the other.
	 */
	public static int distanceBetween(Page ancestorPage, Page descendantPage)
	{
		Page ancestor = getCurrentPage(ancestorPage);
		int distance = 0;
		// Walks up from the descendant one parent at a time, counting steps: grandchild to
		// grandparent is 2. Reaching the top without meeting the ancestor gives -1.
		for (Page page = getCurrentPage(descendantPage); page != null; page = page.getParent(), distance++)
			if (page == ancestor)
				return distance;
		return -1;
	}

	/** The children whose own View restriction, if any, admits the current user. */
	public static List<Page> getPermittedChildren(Page page)
	{
		List<Page> permitted = new ArrayList<Page>();
		// Each child is kept when its own View restriction admits the user; restrictions set on
		// ancestors are not weighed here.
		for (Page child : getChildren(page))
			if (ZenConf5.hasContentLevelPermissionIgnoreInherited(getUser(), "View", child.getLatestVersion()))
				permitted.add(child);
		return permitted;
	}

	public static boolean hasPermittedChildren(Page page)
	{
		return ZenConf5.hasPermittedChildrenIgnoreInheritedPermissions(getCurrentPage(page), getUser());
	}

	// Bodies, titles and dates

	/** The body in storage format of a page, blog post, draft or other content; null for null. */
	public static String getBodyAsString(ContentEntityObject content)
	{
		return (content == null) ? null : content.getBodyAsString();
	}

	/** The title as shown: with the page number in front when the space numbers its pages. */
	public static String getTitle(AbstractPage page)
	{
		return adornTitle(page, getTitleUnadorned(page));
	}

	/** The title as shown, taken from the user's draft with useDraft when there is one. */
	public static String getTitle(AbstractPage page, boolean useDraft)
	{
		return adornTitle(page, getTitleUnadorned(page, useDraft));
	}

	protected static String adornTitle(AbstractPage page, String title)
	{
		if (!ZenThemeSettings.isPageNumbersEnabled(page))
			return title;
		String pageNumber = getPageNumber(page);
		// An empty page number, as for the home page or a blog post, leaves the title unchanged.
		// Otherwise, e.g. "2.1", the separator and the title follow it.
		return isSet(pageNumber) ? pageNumber + ZenSpace.get(page).getPageNumberSeparator() + title : title;
	}

	public static String getTitle(Space space)
	{
		return (space == null) ? null : space.getName();
	}

	public static String getTitle(SpaceDescription spaceDescription)
	{
		return (spaceDescription == null) ? null : spaceDescription.getTitle();
	}

	/** The page's own title. */
	public static String getTitleUnadorned(AbstractPage page)
	{
		return (page == null) ? null : page.getTitle();
	}

	/** The page's own title, or with useDraft that of the user's draft of it when there is one. */
	public static String getTitleUnadorned(AbstractPage page, boolean useDraft)
	{
		Draft draft = useDraft ? getDraft(page) : null;
		// A draft with a blank title falls back to the page's own title.
		return (draft != null && isSet(draft.getTitle())) ? draft.getTitle() : getTitleUnadorned(page);
	}

	public static Date getLastModificationDate(AbstractPage page)
	{
		return page.getLastModificationDate();
	}

	public static String getLastModifierName(AbstractPage page)
	{
		return page.getLastModifierName();
	}

	/** Whole days since the page was created. */
	public static long ageInDays(AbstractPage page)
	{
		return daysBetween(page.getCreationDate(), new Date());
	}

	/** Whole days from the first date to the second (negative when the second is earlier). */
	public static long daysBetween(Date date1, Date date2)
	{
		// Integer division truncates toward zero: 47 hours give 1 day, and -47 hours give -1.
		return (date2.getTime() - date1.getTime()) / (24L * 60 * 60 * 1000);
	}

	// Metadata (content properties)

	public static String getMetaData(AbstractPage page, String key)
	{
		return getContentPropertyManager().getStringProperty(page, key);
	}

	public static String getMetaDataText(AbstractPage page, String key)
	{
		return getContentPropertyManager().getStringProperty(page, key);
	}

	public static void setMetaDataText(AbstractPage page, String key, String value)
	{
		getContentPropertyManager().setStringProperty(page, key, value);
	}

	// Creating and changing content

	/**
	 * Creates and saves a page in the space, under the parent when that is a page (else at the top
	 * of the space). Without notify, watchers are not notified.
	 */
	public static Page createPage(Space space, String title, String storageFormat, boolean notify, AbstractPage parent)
	{
		return storeNewPage(space, title, storageFormat, notify, parent, null, null);
	}

	/** The page of that title in the space, or a new one created as createPage does. */
	public static Page getOrCreatePage(Space space, String title, String storageFormat, boolean notify, AbstractPage parent)
	{
		Page page = getPage(space.getKey(), title);
		return (page != null) ? page : createPage(space, title, storageFormat, notify, parent);
	}

	/** The page of that title in the space, or a new top-level one with the wiki markup as body. */
	public static Page getOrCreatePageWithWikiMarkup(Space space, String title, String wikiMarkup, boolean notify)
			throws WikiRenderException
	{
		return getOrCreatePageWithWikiMarkup(space, title, wikiMarkup, notify, null);
	}

	/** The page of that title in the space, or a new one under the parent with the wiki markup as body. */
	public static Page getOrCreatePageWithWikiMarkup(Space space, String title, String wikiMarkup, boolean notify,
			AbstractPage parent) throws WikiRenderException
	{
		Page page = getPage(space.getKey(), title);
		return (page != null) ? page
				: createPage(space, title, migrateWikiMarkupToStorage(wikiMarkup, space), notify, parent);
	}

	/**
	 * The page of that title in the space, or a new one under the parent with the wiki markup as
	 * body and the given creation and modification dates.
	 */
	public static Page getOrCreatePageWithWikiMarkup(Space space, String title, String wikiMarkup, boolean notify,
			AbstractPage parent, Calendar createDate, Calendar updateDate) throws WikiRenderException
	{
		Page page = getPage(space.getKey(), title);
		return (page != null) ? page : storeNewPage(space, title, migrateWikiMarkupToStorage(wikiMarkup, space), notify,
				parent, createDate.getTime(), updateDate.getTime());
	}

	/** Creates and saves a page; null dates leave the page's own (now). */
	protected static Page storeNewPage(Space space, String title, String storageFormat, boolean notify,
			AbstractPage parent, Date created, Date modified)
	{
		Page page = new Page();
		page.setSpace(space);
		page.setTitle(title);
		page.setBodyAsString(storageFormat);
		if (created != null)
			page.setCreationDate(created);
		if (modified != null)
			page.setLastModificationDate(modified);
		// Only a Page can be a parent, and its current version is used; a blog post or null parent
		// leaves the new page at the top of the space.
		if (parent instanceof Page)
			page.setParent((Page) getCurrent(parent));
		// The first flag suppresses notifications, hence !notify. A null original marks the
		// content as new.
		getPageManager().saveContentEntity(page, null, new DefaultSaveContext(!notify, true, false));
		return page;
	}

	/** Creates and saves a blog post in the space, posted on the date (null: now). */
	public static BlogPost createBlogPost(String spaceKey, String title, String storageFormat, Date postingDate)
	{
		BlogPost post = new BlogPost();
		post.setSpace(getSpace(spaceKey));
		post.setTitle(title);
		post.setBodyAsString(storageFormat);
		if (postingDate != null)
			post.setCreationDate(postingDate);
		getPageManager().saveContentEntity(post, null, new DefaultSaveContext());
		return post;
	}

	/** Creates and saves a blog post with the wiki markup as body. */
	public static BlogPost createBlogPostWithWikiMarkup(Space space, String title, String wikiMarkup, Date postingDate)
			throws WikiRenderException
	{
		return createBlogPost(space.getKey(), title, migrateWikiMarkupToStorage(wikiMarkup, space), postingDate);
	}

	public static BlogPost createBlogPostWithWikiMarkup(Space space, String title, String wikiMarkup, Calendar postingDate)
			throws WikiRenderException
	{
		return createBlogPostWithWikiMarkup(space, title, wikiMarkup, postingDate.getTime());
	}

	/**
	 * Saves a new version of the page with the body and version comment. Without notify the edit
	 * is minor and watchers are not notified.
	 */
	public static void updatePage(AbstractPage page, String storageFormat, String versionComment, boolean notify)
	{
		AbstractPage current = getCurrent(page);
		// The copy is taken before the body changes, so the save receives the old state as the
		// original version.
		AbstractPage original = clone(current);
		current.setBodyAsString(storageFormat);
		// A null version comment is stored as "".
		current.setVersionComment((versionComment == null) ? "" : versionComment);
		DefaultSaveContext saveContext = new DefaultSaveContext(!notify, true, false);
		// A save without notification is also marked as a minor edit.
		saveContext.setMinorEdit(!notify);
		getPageManager().saveContentEntity(current, original, saveContext);
	}

	/** Moves the page or blog post to the trash; the children of a page move up to its parent. */
	public static void trashPage(AbstractPage page)
	{
		getPageManager().trashPage(getCurrent(page));
	}

	/** Moves the page and all pages below it to the trash; nothing for null. */
	public static void trashPageAndDescendants(Page page)
	{
		if (page == null)
			return;
		// Children are trashed first, depth first. Trashing a page moves its children up to its
		// parent, so trashing the parent first would move its children out of the subtree.
		for (Page child : getChildren(page))
			trashPageAndDescendants(child);
		trashPage(page);
	}

	// Attachments and comments

	/** The current attachment of that file name on the page, or null. */
	public static Attachment getAttachment(AbstractPage page, String fileName)
	{
		return contentAttachmentManager().getAttachment(page, fileName);
	}

	/** The current attachments of the page. */
	public static List<Attachment> getAttachments(AbstractPage page)
	{
		return contentAttachmentManager().getAttachments(page);
	}

	/**
	 * Every version of each current attachment of the page (the current ones and their old
	 * versions, newest first), each mapped to the current version it belongs to.
	 */
	public static Map<Attachment, Attachment> getAttachmentsAndHistoricalVersions(AbstractPage page)
	{
		// LinkedHashMap keeps the order of the attachments and their versions. Each key is a
		// version, and its value is the current attachment it belongs to.
		Map<Attachment, Attachment> versions = new LinkedHashMap<Attachment, Attachment>();
		for (Attachment attachment : getAttachments(page))
			for (Attachment version : contentAttachmentManager().getAllVersions(attachment))
				versions.put(version, attachment);
		return versions;
	}

	/** The attachment of that name on the page when it is an image, or null. */
	public static Attachment getImageAttachment(AbstractPage page, String imageName)
	{
		Attachment attachment = getAttachment(page, imageName);
		// A null media type counts as not an image.
		return (attachment != null && attachment.getMediaType() != null && attachment.getMediaType().startsWith("image/"))
				? attachment : null;
	}

	/** Whether the page (false for null) has a current attachment of that file name. */
	public static boolean pageHasAttachment(AbstractPage page, String fileName)
	{
		return page != null && getAttachment(page, fileName) != null;
	}

	/**
	 * The attachment named by a reference "file", "Page title^file" or "SPACEKEY:Page title^file";
	 * a reference without a page means the given page. Null when the page or file is not found.
	 */
	public static Attachment parseAttachment(String reference, AbstractPage page)
	{
		// The last '^' splits page from file: "DOC:Setup^diagram.png" gives space DOC, page
		// "Setup", file "diagram.png".
		int caret = reference.lastIndexOf('^');
		if (caret < 0)
			return pageHasAttachment(page, reference) ? getAttachment(page, reference) : null;
		// "^file", with nothing before the caret, means the given page.
		String pageReference = reference.substring(0, caret).trim();
		String fileName = reference.substring(caret + 1).trim();
		AbstractPage attachmentPage = page;
		if (pageReference.length() > 0)
		{
			// Without a colon the page is looked for in the given page's space.
			int colon = pageReference.indexOf(':');
			String spaceKey = (colon < 0) ? getSpaceKey(page) : pageReference.substring(0, colon);
			// With no colon, colon + 1 is 0 and the whole reference is the title. A page not found
			// leaves null, which pageHasAttachment turns into a null result.
			attachmentPage = getPage(spaceKey, pageReference.substring(colon + 1));
		}
		return pageHasAttachment(attachmentPage, fileName) ? getAttachment(attachmentPage, fileName) : null;
	}

	/** Attaches a copy of each attachment of one page to another. */
	public static void copyAttachments(AbstractPage fromPage, AbstractPage toPage) throws IOException
	{
		contentAttachmentManager().copyAttachments(fromPage, toPage);
	}

	/** The comment of that id, or null. */
	public static Comment getComment(long commentId)
	{
		return contentCommentManager().getComment(commentId);
	}

	// Blog posts

	/** The latest blog post in the space posted at or before the date, or null. */
	public static BlogPost findPreviousBlogPost(String spaceKey, Date date)
	{
		BlogPost found = null;
		// A post dated exactly on the date counts; among posts with equal dates the one with the
		// higher id wins.
		for (BlogPost post : getBlogPosts(spaceKey))
			if (!post.getPostingDate().after(date) && (found == null || isPostedBefore(found, post)))
				found = post;
		return found;
	}

	/** The blog post of the same space posted just before this one, or null. */
	public static BlogPost findPreviousBlogPost(AbstractPage blogPost)
	{
		BlogPost found = null;
		for (BlogPost post : getBlogPosts(getSpaceKey(blogPost)))
			if (isPostedBefore(post, blogPost) && (found == null || isPostedBefore(found, post)))
				found = post;
		return found;
	}

	/** The blog post of the same space posted just after this one, or null. */
	public static BlogPost findNextBlogPost(AbstractPage blogPost)
	{
		BlogPost found = null;
		for (BlogPost post : getBlogPosts(getSpaceKey(blogPost)))
			if (isPostedBefore(blogPost, post) && (found == null || isPostedBefore(post, found)))
				found = post;
		return found;
	}

	/** The blog post of the space posted last, or null. */
	public static BlogPost findLatestBlogPost(String spaceKey)
	{
		BlogPost found = null;
		for (BlogPost post : getBlogPosts(spaceKey))
			if (found == null || isPostedBefore(found, post))
				found = post;
		return found;
	}

	/** The blog posts of the space not in the trash; none for an unknown space. */
	protected static List<BlogPost> getBlogPosts(String spaceKey)
	{
		Space space = getSpace(spaceKey);
		return (space == null) ? new ArrayList<BlogPost>() : getPageManager().getBlogPosts(space, true);
	}

	/** Order of posting: by posting (creation) date, then by id. */
	protected static boolean isPostedBefore(AbstractPage post, AbstractPage otherPost)
	{
		int byDate = post.getCreationDate().compareTo(otherPost.getCreationDate());
		// Equal dates are ordered by id, so the order is total and a post is never posted before
		// itself.
		return byDate < 0 || (byDate == 0 && post.getId() < otherPost.getId());
	}

	/** The last moment of the day, or of the month when day is 0 (month 1-12). */
	public static Calendar getPeriodEnd(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is exactly one millisecond before a
		// midnight.
		calendar.clear();
		if (day == 0)
		{
			// month is 1-12 and Calendar's is 0-11. Day 0 steps to the first of the next month,
			// and December rolls into the next year.
			calendar.set(year, month - 1, 1);
			calendar.add(Calendar.MONTH, 1);
		}
		else
		{
			calendar.set(year, month - 1, day);
			calendar.add(Calendar.DATE, 1);
		}
		// One millisecond back from that midnight: for month 2 with day 0, this is the last
		// millisecond of the month, a leap day included.
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar;
	}

	public static int getYear()
	{
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** The current month, 1-12. */
	public static int getMonth()
	{
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	// Addresses

	/** The address of the space's blog (the "blog-KEY" friendly path). */
	public static String getBlogURLForSpace(String spaceKey)
	{
		return getContextPath() + "/display/blog-" + spaceKey;
	}

	/** The address of the page below the context path; with the context path when asked. */
	public static String getPageURL(AbstractPage page, boolean withContextPath)
	{
		if (page == null)
			return null;
		return (withContextPath ? getContextPath() : "") + page.getUrlPath();
	}

	public static String getPageURL(AbstractPage page)
	{
		return getPageURL(page, true);
	}

	public static String getPageURL(long pageId)
	{
		return getPageURL(getPageOrBlogPost(pageId));
	}

	public static String getPageURL(String pageIdAsString)
	{
		return getPageURL(getPageOrBlogPost(pageIdAsString));
	}

	/** The page's address with the query parameters (a leading "?" or "&" is optional) added. */
	public static String getPageURLWithParameters(AbstractPage page, String parameters)
	{
		String url = getPageURL(page);
		if (url == null || !isSet(parameters))
			return url;
		// Only one leading "?" or "&" is dropped: "?a=1&b=2" becomes "a=1&b=2".
		String query = parameters.replaceFirst("^[?&]", "");
		// "&" is used when the page address already has a query, else "?".
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public static String getPageURLWithParameters(long pageId, String parameters)
	{
		return getPageURLWithParameters(getPageOrBlogPost(pageId), parameters);
	}

	/** The address of Confluence's editor for the page or blog post. */
	public static String getPageEditURL(AbstractPage page)
	{
		return getContextPath() + (isBlog(page) ? "/pages/editblogpost.action?pageId=" : "/pages/editpage.action?pageId=")
				+ page.getId();
	}

	public static String getPageEditURL(long pageId)
	{
		return getPageEditURL(getPageOrBlogPost(pageId));
	}

	// Events

	/**
	 * The user who made the change an event reports: the event's originating user, or else the
	 * content's last modifier.
	 */
	public static User userWhoTriggeredEvent(ConfluenceEvent event, ConfluenceEntityObject content)
	{
		// The event's own user takes precedence; the last modifier is only the fallback, and null
		// content gives null.
		if (event instanceof ContentEvent && ((ContentEvent) event).getOriginatingUser() != null)
			return ((ContentEvent) event).getOriginatingUser();
		return (content == null) ? null : content.getLastModifier();
	}

	// -------------------------------------------------------------------- Page numbers and SEO

	/**
	 * The page's number in its space's tree, e.g. "2.1": its place among its siblings after each
	 * ancestor's place, the space's home page and its ancestors not counted. Empty for a blog
	 * post, the home page or a page outside the tree.
	 */
	public static String getPageNumber(AbstractPage page)
	{
		// Blog posts and the home page get no number.
		if (!isPage(page) || isHomePage(page))
			return "";
		ZenSpace zenSpace = ZenSpace.get(page);
		String delimiter = zenSpace.getPageNumberDelimiter();
		StringBuilder number = new StringBuilder();
		// Climbs from the page toward the top. It stops at the home page, so the home page and its
		// ancestors are not counted.
		for (Page p = (Page) page; p != null && !isHomePage(p); p = p.getParent())
		{
			// A page without a parent is numbered among its space's top-level pages.
			List<Page> siblings = p.getParent() == null ? getTopLevelPages(p.getSpace()) : p.getParent().getSortedChildren();
			// Each level is put in front of what is built, with the delimiter between: the third
			// child of the second top-level page gives "2.3". A page missing from its siblings
			// counts as 0.
			number.insert(0, (siblings.indexOf(p) + 1) + (number.length() == 0 ? "" : delimiter));
		}
		// With the space's option set, a trailing delimiter is added, as in "2.3.".
		if (zenSpace.getEndPageNumbersWithDelimiter())
			number.append(delimiter);
		return number.toString();
	}

	/** The window title a seo-title macro stored for the page, else its title and space name. */
	public static String getWindowTitle(String pageIdAsString)
	{
		AbstractPage page = getPageOrBlogPost(pageIdAsString);
		if (page == null)
			return getSiteTitle();
		String title = ZenPage.get(page).getWindowTitle();
		return isSet(title) ? title : getTitle(page) + " - " + getSpaceName(page.getSpaceKey());
	}

	/** The description a seo-meta-description macro stored for the page; null when none. */
	public static String getMetaDescription(String pageIdAsString)
	{
		AbstractPage page = getPageOrBlogPost(pageIdAsString);
		return page == null ? null : ZenPage.get(page).getMetaDescription();
	}

	/**
	 * Where a redirect macro on the page sends its readers: an address as given, or the page a
	 * link ("Title" or "SPACE:Title") names. Null when there is none or the page is missing.
	 */
	public static String getRedirectURL(String pageIdAsString)
	{
		AbstractPage page = getPageOrBlogPost(pageIdAsString);
		String target = page == null ? null : ZenPage.get(page).getRedirectPage();
		if (!isSet(target))
			return null;
		// A full address or a root-relative one is returned as is, without looking up a page.
		if (target.contains("://") || target.startsWith("/"))
			return target;
		GenericLinkParser link = parseLink(target);
		// A link without a space means the space of the page holding the redirect. A missing
		// target page gives null.
		String spaceKey = isSet(link.getSpaceKey()) ? link.getSpaceKey() : page.getSpaceKey();
		return getPageURL(getPage(spaceKey, link.getDestinationTitle()));
	}

	//
	// MACROS IN STORAGE FORMAT
	//
	// Without a draft flag, macros are read from the current user's draft of the page (the page
	// itself when there is none) and edits are saved as that draft, so that one section edit after
	// another works on the same body.

	/** A new macro of that name, with no parameters and no body. */
	public static MacroDefinition createMacroDefinition(String aName)
	{
		return new MacroDefinition(aName);
	}

	/** A copy of the macro with parameter maps of its own, not tied to where the macro was read. */
	public static MacroDefinition cloneMacro(MacroDefinition aMacro)
	{
		MacroDefinition copy = new MacroDefinition(aMacro.getName());
		copy.setDefaultParameterValue(aMacro.getDefaultParameterValue());
		// New maps, so changing the copy's parameters never changes the macro it was copied from.
		copy.setParameters(new LinkedHashMap<String, String>(aMacro.getParameters()));
		copy.setTypedParameters(new LinkedHashMap<String, Object>(aMacro.getTypedParameters()));
		copy.setBody(aMacro.getBody());
		copy.setStorageVersion(aMacro.getStorageVersion());
		return copy;
	}

	/** The macro written in storage format. */
	public static String macroAsStorage(AbstractPage aPage, MacroDefinition aMacro) throws XhtmlException
	{
		return getXhtmlContent().convertMacroDefinitionToStorage(aMacro, getConversionContext(aPage));
	}

	public static String macroToStorageFormat(MacroDefinition aMacro, AbstractPage aPage) throws XhtmlException
	{
		return macroAsStorage(aPage, aMacro);
	}

	/**
	 * The macros of that name in the storage format, nested ones too, in document order, that
	 * have the parameter with the value (a null parameter matches any macro, a null value any
	 * value of the parameter).
	 */
	public static List<MacroDefinition> extractMacrosFromStorageFormat(AbstractPage aPage, String aStorageFormat, final String aName, final String aParameter, final String aValue) throws XhtmlException
	{
		final List<MacroDefinition> macros = new ArrayList<MacroDefinition>();
		// A null body gives an empty list without parsing.
		if (aStorageFormat == null)
			return macros;
		// The handler is called for every macro, nested ones too; the name and parameter filter is
		// applied to each.
		getXhtmlContent().handleMacroDefinitions(aStorageFormat, getConversionContext(aPage), new MacroDefinitionHandler()
		{
			public void handle(MacroDefinition aMacro)
			{
				if (aName.equals(aMacro.getName()) && MacroParser.hasParameter(aMacro, aParameter, aValue))
					macros.add(aMacro);
			}
		});
		return macros;
	}

	public static List<MacroDefinition> extractMacrosFromStorageFormat(AbstractPage aPage, String aStorageFormat, String aName) throws XhtmlException
	{
		return extractMacrosFromStorageFormat(aPage, aStorageFormat, aName, null, null);
	}

	/** The matching macros of the page's draft (draft set) or of the page; none for no page. */
	public static List<MacroDefinition> extractMacros(AbstractPage aPage, String aName, String aParameter, String aValue, boolean draft) throws XhtmlException
	{
		if (aPage == null)
			return new ArrayList<MacroDefinition>();
		return extractMacrosFromStorageFormat(aPage, getBodyAsString(aPage, draft), aName, aParameter, aValue);
	}

	public static List<MacroDefinition> extractMacros(AbstractPage aPage, String aName, String aParameter, String aValue) throws XhtmlException
	{
		return extractMacros(aPage, aName, aParameter, aValue, true);
	}

	public static List<MacroDefinition> extractMacros(AbstractPage aPage, String aName) throws XhtmlException
	{
		return extractMacros(aPage, aName, null, null);
	}

	/** The first matching macro, or null. */
	public static MacroDefinition firstMacro(AbstractPage aPage, String aName, String aParameter, String aValue) throws XhtmlException
	{
		List<MacroDefinition> macros = extractMacros(aPage, aName, aParameter, aValue);
		return macros.isEmpty() ? null : macros.get(0);
	}

	public static MacroDefinition firstMacro(AbstractPage aPage, String aName) throws XhtmlException
	{
		return firstMacro(aPage, aName, null, null);
	}

	/** The last matching macro, or null. */
	public static MacroDefinition lastMacro(AbstractPage aPage, String aName, String aParameter, String aValue) throws XhtmlException
	{
		List<MacroDefinition> macros = extractMacros(aPage, aName, aParameter, aValue);
		return macros.isEmpty() ? null : macros.get(macros.size() - 1);
	}

	public static MacroDefinition lastMacro(AbstractPage aPage, String aName) throws XhtmlException
	{
		return lastMacro(aPage, aName, null, null);
	}

	public static boolean hasMacro(AbstractPage aPage, String aName, String aParameter, String aValue) throws XhtmlException
	{
		return !extractMacros(aPage, aName, aParameter, aValue).isEmpty();
	}

	public static boolean hasMacro(AbstractPage aPage, String aName) throws XhtmlException
	{
		return hasMacro(aPage, aName, null, null);
	}

	/** Whether the page's draft (draft set) or the page holds a macro of that name. */
	public static boolean containsMacro(AbstractPage aPage, String aName, boolean draft) throws XhtmlException
	{
		return !extractMacros(aPage, aName, null, null, draft).isEmpty();
	}

	public static boolean containsMacro(AbstractPage aPage, String aName) throws XhtmlException
	{
		return containsMacro(aPage, aName, true);
	}

	/** Writes the new macro just before or just after the anchor macro, and saves the draft. */
	public static void insertMacro(AbstractPage aPage, MacroDefinition aMacro, MacroDefinition anAnchor, boolean before) throws Exception
	{
		String anchor = macroAsStorage(aPage, anAnchor);
		String macro = macroAsStorage(aPage, aMacro);
		// The anchor is replaced by itself with the new macro on the chosen side; the change goes
		// to the draft, and watchers are not notified.
		replaceMacro(aPage, anAnchor, before ? macro + anchor : anchor + macro, null, false, true);
	}

	/** Takes the macro out of the body and saves the draft; nothing for no macro. */
	public static void removeMacro(AbstractPage aPage, MacroDefinition aMacro) throws Exception
	{
		if (aMacro != null)
			replaceMacro(aPage, aMacro, "", null, false, true);
	}

	/** Writes the new macro in place of the old one and saves the draft. */
	public static void replaceMacro(AbstractPage aPage, MacroDefinition anOldMacro, MacroDefinition aNewMacro, String aComment, boolean notifyWatchers) throws Exception
	{
		replaceMacro(aPage, anOldMacro, macroAsStorage(aPage, aNewMacro), aComment, notifyWatchers, true);
	}

	/** Writes the storage format in place of the macro, in the draft (draft set) or the page, and saves it. */
	public static void replaceMacro(AbstractPage aPage, MacroDefinition aMacro, String anXhtml, String aComment, boolean notifyWatchers, boolean draft) throws Exception
	{
		// The same body that is read (the draft or the page) is the one saved, so edits in a row
		// build on each other.
		save(aPage, replaceMacro(aPage, getBodyAsString(aPage, draft), aMacro, anXhtml), aComment, notifyWatchers, draft);
	}

	/**
	 * The storage format with the first macro that is written as the given one replaced by the
	 * XHTML, and every other macro kept as written.
	 */
	private static String replaceMacro(final AbstractPage aPage, String aStorageFormat, MacroDefinition aMacro, final String anXhtml) throws XhtmlException
	{
		// Macros are matched by their written storage form, not by identity: of two macros written
		// alike, only the first is replaced.
		final String wanted = macroAsStorage(aPage, aMacro);
		// An array, because the anonymous replacer can only change a final holder.
		final boolean[] replaced = { false };
		String body = getXhtmlContent().replaceMacroDefinitionsWithString(aStorageFormat, getConversionContext(aPage), new MacroDefinitionReplacer()
		{
			public String replace(MacroDefinition aCandidate) throws XhtmlException
			{
				String written = macroAsStorage(aPage, aCandidate);
				// After the first match every macro, including later identical ones, is written
				// back unchanged.
				if (replaced[0] || !written.equals(wanted))
					return written;
				replaced[0] = true;
				return anXhtml;
			}
		});
		// When no macro matched, this throws before anything is saved.
		if (!replaced[0])
			throw new XhtmlException("The " + aMacro.getName() + " macro is not in the body");
		return body;
	}

	/** Saves the body as the page's draft (draft set) or as a new version of the page. */
	public static void save(AbstractPage aPage, String anXhtml, String aComment, boolean notifyWatchers, boolean draft) throws Exception
	{
		if (draft)
			createDraft(aPage, anXhtml, aComment, notifyWatchers);
		else
			updatePage(aPage, anXhtml, aComment, notifyWatchers);
	}

	/**
	 * The page's design settings: those of its own zen-master when it has one, else those of its
	 * master page (none when there is no master).
	 */
	public static ZenPageSettings getZenPageSettings(AbstractPage aPage) throws XhtmlException
	{
		if (aPage == null)
			return new ZenPageSettings(null, false);
		ZenSection section = ZenSection.forPageFromCache(aPage);
		ZenPageSettings own = section.getZenPageSettings();
		// The page's own zen-master settings win over the master page's, even when its values are
		// empty.
		return own.getHasZenMasterMacro() ? own : section.getZenMasterSettings();
	}

	public static boolean isOwnMaster(AbstractPage aPage) throws XhtmlException
	{
		return ZenSection.forPageFromCache(aPage).isOwnMaster();
	}

	/** Whether the page is the menu page of the site master space. */
	public static boolean isSiteMenu(AbstractPage aPage)
	{
		Space siteMaster = ZenMaster.getSiteMasterSpace();
		return aPage != null && siteMaster != null && ZenSpace.ZEN_MENU_PAGE_TITLE.equals(aPage.getTitle())
				&& siteMaster.getKey().equals(aPage.getSpaceKey());
	}

	//
	// CANVAS AND COLUMN WIDTHS
	//

	/** The page's canvas width (its own design's, else the brand's) less the canvas padding. */
	public static int availableCanvasWidth(AbstractPage aPage) throws XhtmlException
	{
		ZenThemeSettings settings = ZenThemeSettings.getSettings(aPage);
		String pageWidth = getZenPageSettings(aPage).getCanvasWidth();
		// The page's width string such as "960px" is read as 960; a blank one falls back to the
		// brand's width.
		int canvasWidth = isSet(pageWidth) ? parseInteger(pageWidth) : settings.getCanvasWidth();
		return ZenThemeSettings.getCanvasAvailableWidth(canvasWidth, settings.getCanvasPadding());
	}

	/**
	 * The left column's width in pixels: 0 when it is hidden, else its share of the available
	 * canvas (the page design's percentage, else the brand's for two or three columns).
	 */
	public static int leftColumnWidth(AbstractPage aPage, boolean showLeftColumn, boolean showRightColumn) throws XhtmlException
	{
		if (!showLeftColumn)
			return 0;
		ZenThemeSettings settings = ZenThemeSettings.getSettings(aPage);
		String percent = getZenPageSettings(aPage).getColumnWidthLeft();
		// The percentage must be a plain number such as "25"; parseFloat throws
		// NumberFormatException on "25%".
		return columnWidth(aPage, isSet(percent) ? Float.parseFloat(percent)
				: showRightColumn ? settings.getThreeColumnLeftColumnWidth() : settings.getTwoColumnColumnWidth());
	}

	/** As leftColumnWidth, for the right column. */
	public static int rightColumnWidth(AbstractPage aPage, boolean showLeftColumn, boolean showRightColumn) throws XhtmlException
	{
		if (!showRightColumn)
			return 0;
		ZenThemeSettings settings = ZenThemeSettings.getSettings(aPage);
		String percent = getZenPageSettings(aPage).getColumnWidthRight();
		return columnWidth(aPage, isSet(percent) ? Float.parseFloat(percent)
				: showLeftColumn ? settings.getThreeColumnRightColumnWidth() : settings.getTwoColumnColumnWidth());
	}

	/** What the side columns and the gutters beside them leave of the available canvas. */
	public static int mainColumnWidth(AbstractPage aPage, boolean showLeftColumn, boolean showRightColumn) throws XhtmlException
	{
		int gutter = ZenThemeSettings.getSettings(aPage).getCanvasGutter();
		// The main column takes what is left: 940 available, a 25% left column (235) and a gutter
		// of 20 leave 685. Because it is a remainder, the columns and gutters always add up to the
		// available width.
		return availableCanvasWidth(aPage)
				- leftColumnWidth(aPage, showLeftColumn, showRightColumn) - (showLeftColumn ? gutter : 0)
				- rightColumnWidth(aPage, showLeftColumn, showRightColumn) - (showRightColumn ? gutter : 0);
	}

	private static int columnWidth(AbstractPage aPage, float aPercent) throws XhtmlException
	{
		// Each side column is rounded on its own: 940 × 33.3% = 313.02 gives 313.
		return Math.round(availableCanvasWidth(aPage) * aPercent / 100);
	}

	//
	// RENDERING
	//

	public static Renderer getViewRenderer()
	{
		return (Renderer) ContainerManager.getComponent("viewRenderer");
	}

	/** Storage format to the editor's format (the stand-in's editor edits storage format). */
	public static Renderer getEditRenderer()
	{
		return (Renderer) ContainerManager.getComponent("editRenderer");
	}

	public static XhtmlContent getXhtmlContent()
	{
		return (XhtmlContent) ContainerManager.getComponent("xhtmlContent");
	}

	public static MacroBrowserManager getMacroBrowserManager()
	{
		return (MacroBrowserManager) ContainerManager.getComponent("macroBrowserManager");
	}

	public static MacroParameterTypeParser getMacroParameterTypeParser()
	{
		return (MacroParameterTypeParser) ContainerManager.getComponent("macroParameterTypeParser");
	}

	public static HtmlDiffer getHtmlDiffer()
	{
		return (HtmlDiffer) ContainerManager.getComponent("htmlDiffer");
	}

	public static LinkResolver getLinkResolver()
	{
		return (LinkResolver) ContainerManager.getComponent("linkResolver");
	}

	/** The context for rendering in the page (none for a null page), for display on a desktop. */
	public static ConversionContext getConversionContext(AbstractPage aPage)
	{
		// A null page gets an empty RenderContext, so rendering works without a page.
		return new DefaultConversionContext(aPage == null ? new RenderContext() : aPage.toPageContext());
	}

	/** Storage format to view HTML, rendered as content of the page. */
	public static String render(String aStorageFormat, AbstractPage aContextPage)
	{
		return getViewRenderer().render(aStorageFormat, getConversionContext(aContextPage));
	}

	public static String storageFormatToView(String aStorageFormat, AbstractPage aContextPage)
	{
		return render(aStorageFormat, aContextPage);
	}

	public static String render(MacroDefinition aMacro, AbstractPage aContextPage) throws XhtmlException
	{
		return render(macroAsStorage(aContextPage, aMacro), aContextPage);
	}

	/**
	 * The body of a page (its draft with useDraft) rendered as content of another page; "" for no
	 * page.
	 */
	public static String render(AbstractPage aPage, AbstractPage aContextPage, boolean useDraft)
	{
		return aPage == null ? "" : render(getBodyAsString(aPage, useDraft), aContextPage);
	}

	public static String render(AbstractPage aPage, AbstractPage aContextPage)
	{
		return render(aPage, aContextPage, false);
	}

	/** The body of a page rendered as content of the page whose id is given. */
	public static String render(AbstractPage aPage, String aContextPageId)
	{
		return render(aPage, getPageOrBlogPost(aContextPageId));
	}

	public static String render(AbstractPage aPage, boolean useDraft)
	{
		return render(aPage, aPage, useDraft);
	}

	public static String render(AbstractPage aPage)
	{
		return render(aPage, false);
	}

	public static String render(long aPageId, boolean useDraft)
	{
		return render(getPageOrBlogPost(aPageId), useDraft);
	}

	public static String render(long aPageId)
	{
		return render(aPageId, false);
	}

	public static String render(String aSpaceKey, String aTitle, boolean useDraft)
	{
		return render(getPage(aSpaceKey, aTitle), useDraft);
	}

	public static String render(String aSpaceKey, String aTitle)
	{
		return render(aSpaceKey, aTitle, false);
	}

	/**
	 * The menu page of that title (".zen.menu" when none is given) from the page's menu space,
	 * rendered as content of the page; "" when there is none.
	 */
	public static String renderZenMenu(AbstractPage aPage, String aMenuName) throws Exception
	{
		Space menuSpace = ZenSpace.get(aPage).getMenuSpace();
		// A space with no menu space reads the menu page from the page's own space. A missing menu
		// page renders as "".
		Page menu = getPage(menuSpace == null ? aPage.getSpaceKey() : menuSpace.getKey(), isSet(aMenuName) ? aMenuName : ZenSpace.ZEN_MENU_PAGE_TITLE);
		return render(menu, aPage);
	}

	/**
	 * The page's excerpt: the body of its excerpt macro rendered, else the text of its first
	 * paragraph; "" for no page.
	 */
	public static String getExcerpt(AbstractPage aPage, boolean useDraft)
	{
		if (aPage == null)
			return "";
		String body = getBodyAsString(aPage, useDraft);
		try
		{
			List<MacroDefinition> excerpts = extractMacrosFromStorageFormat(aPage, body, "excerpt");
			// Only the first excerpt macro counts, and its body is rendered as content of the
			// page.
			if (!excerpts.isEmpty())
				return render(excerpts.get(0).getBodyText(), aPage);
			// (?s) lets a paragraph span lines, and the non-greedy group stops at the first
			// "</p>". The optional group needs white space after "<p", so "<pre>" and "<param>" do
			// not match.
			Matcher paragraph = Pattern.compile("(?s)<p(\\s[^>]*)?>(.*?)</p>").matcher(body == null ? "" : body);
			// Tags are stripped, entities decoded, the text trimmed and then re-encoded: "<p>A
			// <b>bold</b> &amp; c</p>" gives "A bold &amp; c".
			return paragraph.find() ? GeneralUtil.htmlEncode(StringEscapeUtils.unescapeHtml(paragraph.group(2).replaceAll("<[^>]*>", "")).trim()) : "";
		}
		catch (XhtmlException e)
		{
			logError("Can't read the excerpt of " + aPage, e);
			return "";
		}
	}

	public static String getExcerpt(AbstractPage aPage)
	{
		return getExcerpt(aPage, false);
	}

	/** The page's zen-sections named in the list (all when it is empty), in order. */
	private static List<MacroDefinition> namedSections(AbstractPage aPage, List<String> aSectionNames) throws XhtmlException
	{
		List<MacroDefinition> sections = new ArrayList<MacroDefinition>();
		// Sections are always read from the page itself, never from a draft.
		for (MacroDefinition section : extractMacros(aPage, ZenSection.ZEN_SECTION_MACRO, null, null, false))
			if (aSectionNames.isEmpty() || aSectionNames.contains(MacroParser.getStringParameter(section, ZenSection.SECTION_NAME_PARAM_KEY)))
				sections.add(section);
		return sections;
	}

	/**
	 * The bodies of the page's zen-sections named in the list (all when it is empty) rendered one
	 * after the other. A page with no such section gives its whole body rendered with
	 * renderWithoutSections, else "".
	 */
	public static String pageSectionContents(AbstractPage aPage, List<String> aSectionNames, boolean renderWithoutSections) throws XhtmlException
	{
		List<MacroDefinition> sections = namedSections(aPage, aSectionNames);
		if (sections.isEmpty())
			return renderWithoutSections ? render(aPage) : "";
		StringBuilder html = new StringBuilder();
		for (MacroDefinition section : sections)
			html.append(render(section.getBodyText(), aPage));
		return html.toString();
	}

	/** The bodies of the page's zen-sections named in the list (all when it is empty), each rendered. */
	public static List<String> pageSectionContentsList(AbstractPage aPage, List<String> aSectionNames) throws XhtmlException
	{
		List<String> contents = new ArrayList<String>();
		for (MacroDefinition section : namedSections(aPage, aSectionNames))
			contents.add(render(section.getBodyText(), aPage));
		return contents;
	}

	/**
	 * Renders a theme file with the Velocity context: a file on disk in developer mode, a class
	 * path resource of the plug-in otherwise.
	 */
	public static String renderWithVelocityContext(String aPath, Context aContext) throws IOException
	{
		if (isDeveloperMode())
			return VelocityUtils.getRenderedContent(ZenFile.readFile(new File(aPath)), aContext);
		try
		{
			return VelocityUtils.getRenderedTemplate(aPath, aContext);
		}
		catch (ResourceNotFoundException e)
		{
			// A missing template becomes FileNotFoundException, so callers handle one IOException
			// for both sources.
			throw new FileNotFoundException(aPath);
		}
	}

	/** Wiki markup (as the plug-in writes it) to storage format. */
	public static String migrateWikiMarkupToStorage(String aWikiMarkup, AbstractPage aPage) throws WikiRenderException
	{
		// Null markup is converted as "".
		return getXhtmlContent().convertWikiToStorage(aWikiMarkup == null ? "" : aWikiMarkup, getConversionContext(aPage), new ArrayList<RuntimeException>());
	}

	public static String migrateWikiMarkupToStorage(String aWikiMarkup, Space aSpace) throws WikiRenderException
	{
		return migrateWikiMarkupToStorage(aWikiMarkup, (AbstractPage) null);
	}

	//
	// TEXT HELPERS FOR THE LAYOUT
	//

	/** The anchor id of a heading or anchor on the page, as links and the toc macro use it. */
	public static String anchorTitleFor(AbstractPage aPage, String anAnchorName)
	{
		// All white space is removed: page "My Page" and anchor "Step 1" give "MyPage-Step1". A
		// null page gives "-Step1".
		return ((aPage == null ? "" : aPage.getTitle()) + "-" + anAnchorName).replaceAll("\\s+", "");
	}

	public static String anchorTitleFor(String aPageIdAsString, String anAnchorName)
	{
		return anchorTitleFor(getPageOrBlogPost(aPageIdAsString), anAnchorName);
	}

	/** The text with each run of white space made one space, and trimmed. */
	public static String cleanWhitespace(String aString)
	{
		return aString == null ? null : aString.replaceAll("\\s+", " ").trim();
	}

	/** Breadcrumb HTML without the white space between its tags, so the crumbs sit close. */
	public static String condenseBreadcrumbs(String aBreadcrumbs)
	{
		// Only white space between a ">" and the next "<" goes; text inside the crumbs keeps its
		// spaces.
		return aBreadcrumbs == null ? null : aBreadcrumbs.replaceAll(">\\s+<", "><").trim();
	}

	/** The text with its HTML entities decoded. */
	public static String decodeSpecialCharacters(String aString)
	{
		return StringEscapeUtils.unescapeHtml(aString);
	}

	//
	// DRAFTS
	//

	/** The key of the workflow add-on whose approvals AdhocWorkflowsDraftsHandler reads. */
	private static final String COMALA_WORKFLOWS_PLUGIN_KEY = "com.comalatech.workflow";

	public static DraftManager getDraftManager()
	{
		return (DraftManager) ContainerManager.getComponent("draftManager");
	}

	public static DraftDao getDraftDao()
	{
		return (DraftDao) ContainerManager.getComponent("draftDao");
	}

	public static DraftService getDraftService()
	{
		return (DraftService) ContainerManager.getComponent("draftService");
	}

	public static MergerManager getMergerManager()
	{
		return (MergerManager) ContainerManager.getComponent("mergerManager");
	}

	/**
	 * The draft handler for the page's space: none when drafts are off for the site or the space,
	 * the workflow add-on's when that is installed, and the plug-in's own otherwise.
	 */
	public static DraftHandler getDraftHandler(AbstractPage aPage)
	{
		return draftHandlerForSpace(aPage == null ? null : aPage.getSpaceKey());
	}

	private static DraftHandler draftHandlerForSpace(String aSpaceKey)
	{
		// Drafts turned off wins over the workflow add-on.
		if (ZenThemeSettings.isDraftsDisabled(aSpaceKey))
			return ZenDisableDraftsHandler.getHandler();
		// The workflow add-on's handler is used only when it is installed and enabled.
		if (isComalaWorkflowsEnabled(aSpaceKey))
			return AdhocWorkflowsDraftsHandler.getHandler();
		return ZenDraftHandler.getHandler();
	}

	/**
	 * Whether the workflow add-on is installed and enabled. It applies to the whole site, so the
	 * space key does not change the answer.
	 */
	public static boolean isComalaWorkflowsEnabled(String aSpaceKey)
	{
		for (Plugin plugin : getPluginAccessor().getEnabledPlugins())
			if (COMALA_WORKFLOWS_PLUGIN_KEY.equals(plugin.getKey()))
				return true;
		return false;
	}

	/** Stores the content as the draft of the page, keeping the base version of a draft there is. */
	public static Draft createDraft(AbstractPage aPage, String anXhtml, String aComment, boolean notifyWatchers) throws Exception
	{
		return getDraftHandler(aPage).createDraft(aPage, anXhtml, aComment, notifyWatchers);
	}

	/** Stores the content as the draft of the page, begun from the page version given. */
	public static Draft createDraft(AbstractPage aPage, String anXhtml, String aComment, boolean notifyWatchers, int anOriginalVersion) throws Exception
	{
		return getDraftHandler(aPage).createDraft(aPage, anXhtml, aComment, notifyWatchers, anOriginalVersion);
	}

	/** The draft of the page that the current user works on (the shared one when sharing), or null. */
	public static Draft getDraft(AbstractPage aPage)
	{
		return getDraftHandler(aPage).getDraft(aPage);
	}

	public static Draft getDraftBypassingCache(long aPageId)
	{
		return getDraftBypassingCache(getPageOrBlogPost(aPageId));
	}

	/** As getDraft, read from the drafts themselves rather than the page's list of draft owners. */
	public static Draft getDraftBypassingCache(AbstractPage aPage)
	{
		return getDraftHandler(aPage).getDraftBypassingCache(aPage);
	}

	public static boolean hasDraft(AbstractPage aPage)
	{
		return getDraftHandler(aPage).hasDraft(aPage);
	}

	/** The name of the user whose draft the current user edits on this page. */
	public static String getDraftUsername(AbstractPage aPage)
	{
		return getDraftHandler(aPage).getDraftUsername(aPage);
	}

	public static List<Draft> getDraftsByOtherUsers(long aPageId)
	{
		return getDraftsByOtherUsers(getPageOrBlogPost(aPageId));
	}

	/** The drafts of the page held by users other than the draft user of getDraftUsername. */
	public static List<Draft> getDraftsByOtherUsers(AbstractPage aPage)
	{
		return getDraftHandler(aPage).getDraftsByOtherUsers(aPage);
	}

	/** Whether the draft can be merged with the changes published since it was begun. */
	public static boolean canMergeDraft(AbstractPage aPage)
	{
		return getDraftHandler(aPage).canMergeDraft(aPage);
	}

	/** Whether the draft was begun from an older version than the page's current one. */
	public static boolean draftForUserIsOutOfDate(AbstractPage aPage)
	{
		return getDraftHandler(aPage).draftForUserIsOutOfDate(aPage);
	}

	/**
	 * Whether the current user may publish drafts of the page: the user may edit it and, when the
	 * space names publisher groups, belongs to one of them.
	 */
	public static boolean canPublish(AbstractPage aPage)
	{
		if (!canEdit(aPage))
			return false;
		List<String> groups = ZenString.splitCommaSeparated(ZenThemeSettings.getPublisherGroups(aPage));
		// With no publisher groups named, anyone who may edit may publish.
		return groups.isEmpty() || isGroupMember(getUser(), groups);
	}

	/** Publishes the draft of the page of that id as the page's new version. */
	public static void publish(String aPageId, String aComment, boolean notifyWatchers) throws Exception
	{
		AbstractPage page = getPageOrBlogPost(aPageId);
		getDraftHandler(page).publish(page, aComment, notifyWatchers);
	}

	public static void discardDraft(long aPageId)
	{
		discardDraft(getPageOrBlogPost(aPageId));
	}

	/** Drops the current user's draft of the page, if there is one. */
	public static void discardDraft(AbstractPage aPage)
	{
		getDraftHandler(aPage).discardDraft(aPage);
	}

	/** The current user's draft of a new page or blog post in the space. */
	public static Draft getCreatePageDraft(String aContentType, String aSpaceKey)
	{
		return draftHandlerForSpace(aSpaceKey).getCreatePageDraft(aContentType, aSpaceKey);
	}

	public static void discardCreatePageDraft(String aContentType, String aSpaceKey)
	{
		draftHandlerForSpace(aSpaceKey).discardCreatePageDraft(aContentType, aSpaceKey);
	}

	/** Every user's drafts of the space's content. */
	public static List<Draft> getAllDraftsForSpace(String aSpaceKey)
	{
		return draftHandlerForSpace(aSpaceKey).getAllDraftsForSpace(aSpaceKey);
	}

	/**
	 * The current user's drafts in every space that has drafts on, the ones getDraftCount counts.
	 * The caller's space key orders nothing here; the caller sorts by it itself.
	 */
	public static List<Draft> getDraftsForAllSpaces(String aSpaceKey)
	{
		List<Draft> drafts = new ArrayList<Draft>();
		// Always the plug-in's own handler, whichever handler each space would use; spaces with
		// drafts off are then left out.
		for (Draft draft : ZenDraftHandler.getHandler().getDrafts())
			if (!ZenThemeSettings.isDraftsDisabled(draft.getDraftSpaceKey()))
				drafts.add(draft);
		return drafts;
	}

	/** The number of the current user's drafts in spaces that have drafts on. */
	public static int getDraftCount()
	{
		return ZenDraftHandler.getHandler().getDraftCount();
	}

	/** The page or blog post the draft is of, or null for a new page's draft or a lost page. */
	public static AbstractPage getPageForDraft(Draft aDraft)
	{
		return aDraft == null ? null : getPageOrBlogPost(aDraft.getPageId());
	}

	/** Renames the page, keeping its draft in step. */
	public static void saveTitlePreservingDraft(AbstractPage aPage, String aTitle)
	{
		getDraftHandler(aPage).saveTitlePreservingDraft(aPage, aTitle);
	}

	/** Re-dates the page (a blog post's posting date), keeping its draft in step. */
	public static void saveCreationDatePreservingDraft(AbstractPage aPage, Date aDate)
	{
		getDraftHandler(aPage).saveCreationDatePreservingDraft(aPage, aDate);
	}

	/** Moves the files attached to a draft (such as a new page's) to the page; none for no draft. */
	public static void transferDraftAttachments(Draft aDraft, AbstractPage aPage)
	{
		if (aDraft == null || aPage == null)
			return;
		AttachmentManager attachmentManager = (AttachmentManager) ContainerManager.getComponent("attachmentManager");
		// Only the latest version of each attachment is moved, under its own file name.
		for (Attachment attachment : attachmentManager.getLatestVersionsOfAttachments(aDraft))
			attachmentManager.moveAttachment(attachment, attachment.getFileName(), aPage);
	}

	/** A text kept with the draft under the key, or null. */
	public static String getRawData(String aKey, Draft aDraft)
	{
		return aDraft.getProperties().get(aKey);
	}

	/** Keeps the text with the draft under the key and saves the draft. */
	public static void saveRawData(String aKey, String aValue, Draft aDraft)
	{
		aDraft.getProperties().put(aKey, aValue);
		// The draft is saved at once, so each call writes to the store.
		getDraftManager().saveDraft(aDraft);
	}

	/** The page's body, or with draft set the body of the current user's draft when there is one. */
	public static String getBodyAsString(AbstractPage aPage, boolean draft)
	{
		Draft userDraft = draft ? getDraft(aPage) : null;
		// Without a draft, or with draft off, the page's own body is used; a null page gives null.
		return getBodyAsString(userDraft != null ? userDraft : aPage);
	}

	//
	// PLUG-INS, THEMES AND WEB ITEMS
	//

	public static ThemeManager getThemeManager()
	{
		return (ThemeManager) ContainerManager.getComponent("themeManager");
	}

	public static PluginAccessor getPluginAccessor()
	{
		return (PluginAccessor) ContainerManager.getComponent("pluginAccessor");
	}

	/** The third-party Zen modules of the loaded plug-ins. */
	public static List<ZenModuleDescriptor> getZenPluginModules()
	{
		return getPluginAccessor().getEnabledModuleDescriptorsByClass(ZenModuleDescriptor.class);
	}

	/** True when one of the Zen modules says it renders this page itself. */
	public static boolean isPluginResponsibleForPageRendering(AbstractPage aPage)
	{
		for (ZenModuleDescriptor module : getZenPluginModules())
		{
			ZenPlugin plugin = module.getModule();
			if (plugin != null && plugin.isResponsibleForPageRendering(aPage))
				return true;
		}
		return false;
	}

	/** True when the space uses this plug-in's theme, its own or as the site's global theme. */
	public static boolean isZen(Space aSpace)
	{
		if (aSpace == null)
			return false;
		// A space without a theme of its own uses the global theme.
		String themeKey = getThemeManager().getSpaceThemeKey(aSpace.getKey());
		if (themeKey == null)
			themeKey = getThemeManager().getGlobalThemeKey();
		return ThemeResource.THEME_KEY.equals(themeKey);
	}

	public static boolean isZen(AbstractPage aPage)
	{
		return aPage != null && isZen(aPage.getSpace());
	}

	/** False for a null key or a space that does not exist. */
	public static boolean isZen(String aSpaceKey)
	{
		return aSpaceKey != null && isZen(getSpace(aSpaceKey));
	}

	/** True when the space's brand settings turn Confluence's space sidebar on (zenShowSpaceSidebar). */
	public static boolean shouldShowSpaceSidebar(String aSpaceKey)
	{
		return ZenThemeSettings.getSettings(aSpaceKey).getBoolean(ZenThemeSettings.SHOW_SPACE_SIDEBAR);
	}

	/** True when the space's settings name a logo (zenLogo). */
	public static boolean hasLogo(String aSpaceKey)
	{
		return isSet(ZenThemeSettings.getSettings(aSpaceKey).getLogo());
	}

	/**
	 * True with a stored Zen licence key that verifies and has not expired, or with a valid
	 * Marketplace licence from the manager (which may be null).
	 */
	public static boolean isLicensed(PluginLicenseManager aLicenseManager)
	{
		// A Zen key that verifies and has not expired is enough; the Marketplace licence is only
		// asked when there is none.
		if (hasUnexpiredZenLicense())
			return true;
		// Iterating yields the licence when there is one, so no licence means the loop does not
		// run.
		if (aLicenseManager != null)
			for (PluginLicense license : aLicenseManager.getLicense())
				if (license.isValid())
					return true;
		return false;
	}

	/** Every licensed brand property needs the same licence as the theme. */
	public static boolean isBrandPropertyLicensed(String aPropertyName)
	{
		return isLicensed(ZenTheme.getPluginLicenseManager());
	}

	private static boolean hasUnexpiredZenLicense()
	{
		try
		{
			return !ZenLicense.getLicense().isExpired();
		}
		catch (LicenseException | ParseException e)
		{
			// No key is stored, it does not verify, or its expiry cannot be read.
			return false;
		}
	}

	/**
	 * Where an action's screen is: its page (and the page's space) for a page action, its space
	 * for a space action, and the current user.
	 */
	public static WebInterfaceContext getWebInterfaceContext(ConfluenceActionSupport anAction)
	{
		// The action's page, when there is one, decides the space, so a page action never falls
		// back to the action's own space.
		AbstractPage page = anAction instanceof AbstractPageAwareAction ? ((AbstractPageAwareAction) anAction).getPage() : null;
		Space space = page != null ? page.getSpace()
			: anAction instanceof AbstractSpaceAction ? ((AbstractSpaceAction) anAction).getSpace() : null;
		return new WebInterfaceContext(space, page, AuthenticatedUserThreadLocal.get());
	}

	/** The "Add" menu's items: section "system.content.add". */
	public static List<WebItemModuleDescriptor> getExtraMenuItemsForAddMenu(WebInterfaceContext aContext)
	{
		return webItems("system.content.add", aContext);
	}

	/** The page's buttons: section "system.content.button". */
	public static List<WebItemModuleDescriptor> getExtraMenuItemsForButtons(WebInterfaceContext aContext)
	{
		return webItems("system.content.button", aContext);
	}

	/** The page's tools menu: section "system.content.action/secondary". */
	public static List<WebItemModuleDescriptor> getExtraMenuItemsForPage(WebInterfaceContext aContext)
	{
		return webItems("system.content.action/secondary", aContext);
	}

	/** The page menu's custom group: section "system.content.action/custom". */
	public static List<WebItemModuleDescriptor> getCustomSectionMenuItemsForPage(WebInterfaceContext aContext)
	{
		return webItems("system.content.action/custom", aContext);
	}

	/** The page menu's editing group: section "system.content.action/modify". */
	public static List<WebItemModuleDescriptor> getModifyMenuItemsForPage(WebInterfaceContext aContext)
	{
		return webItems("system.content.action/modify", aContext);
	}

	/** The space sidebar's advanced links: section "system.space.sidebar/advanced-links". */
	public static List<WebItemModuleDescriptor> getExtraMenuItemsForSpaceSidebarAdvancedLinks(WebInterfaceContext aContext)
	{
		return webItems("system.space.sidebar/advanced-links", aContext);
	}

	/** The space sidebar's main links: section "system.space.sidebar/main-links". */
	public static List<WebItemModuleDescriptor> getExtraMenuItemsForSpaceSidebarMainLinks(WebInterfaceContext aContext)
	{
		return webItems("system.space.sidebar/main-links", aContext);
	}

	/** The space's menu: section "system.space". */
	public static List<WebItemModuleDescriptor> getExtraMenuItemsForSpace(WebInterfaceContext aContext)
	{
		return webItems("system.space", aContext);
	}

	/** The user's menu: section "system.user". */
	public static List<WebItemModuleDescriptor> getExtraMenuItemsForUser(WebInterfaceContext aContext)
	{
		return webItems("system.user", aContext);
	}

	/** The web items of the loaded plug-ins in that section whose conditions pass, by weight. */
	private static List<WebItemModuleDescriptor> webItems(String aSection, WebInterfaceContext aContext)
	{
		List<WebItemModuleDescriptor> items = new ArrayList<WebItemModuleDescriptor>();
		// Only items of exactly that section whose conditions pass for this context are kept.
		for (WebItemModuleDescriptor item : getPluginAccessor().getEnabledModuleDescriptorsByClass(WebItemModuleDescriptor.class))
			if (aSection.equals(item.getSection()) && item.shouldDisplay(aContext))
				items.add(item);
		// Collections.sort is stable, so items of equal weight keep the plug-in accessor's order.
		Collections.sort(items, new Comparator<WebItemModuleDescriptor>()
		{
			public int compare(WebItemModuleDescriptor anItem, WebItemModuleDescriptor anotherItem)
			{
				return Integer.compare(anItem.getWeight(), anotherItem.getWeight());
			}
		});
		return items;
	}

	// ------------------------------------------------------------------ Labels

	public static LabelManager getLabelManager()
	{
		return (LabelManager) ContainerManager.getComponent("labelManager");
	}

	/** The label written as "name" or "namespace:name" (e.g. "team:sales") if it is in use; null for null. */
	public static Label findLabel(String aLabel)
	{
		return aLabel == null ? null : getLabelManager().getLabel(aLabel);
	}

	/** The page's labels as written in a label field: "name", or "team:name" outside the global namespace. */
	public static List<String> getLabelNames(AbstractPage aPage)
	{
		List<String> names = new ArrayList<String>();
		if (aPage != null)
			for (Label label : aPage.getLabels())
				names.add(label.toString());
		return names;
	}

	/** The page's label names separated by spaces; "" for none. */
	public static String getLabelString(AbstractPage aPage)
	{
		StringBuilder labels = new StringBuilder();
		for (String name : getLabelNames(aPage))
			labels.append(labels.length() == 0 ? "" : " ").append(name);
		return labels.toString();
	}

	public static boolean hasLabel(AbstractPage aPage, String aLabel)
	{
		// A text that parses to no label gives false, as does a null page.
		Label label = LabelManager.parse(aLabel);
		return aPage != null && label != null && aPage.getLabels().contains(label);
	}

	/** Whether the page has any label. */
	public static boolean hasLabels(AbstractPage aPage)
	{
		return aPage != null && !aPage.getLabels().isEmpty();
	}

	/** Whether the page has every one of the labels. */
	public static boolean hasLabels(AbstractPage aPage, List<String> aLabels)
	{
		if (aPage == null)
			return false;
		for (String label : aLabels)
			if (!hasLabel(aPage, label))
				return false;
		return true;
	}

	/** Adds to the page each label named in the text (separated by spaces or commas) that it lacks. */
	public static void syncLabels(AbstractPage aPage, String aLabels)
	{
		for (String name : ZenString.splitCommaOrSpaceSeparated(aLabels))
		{
			Label label = LabelManager.parse(name);
			// Labels are only added, never removed; labels already on the page are skipped.
			if (label != null && !aPage.getLabels().contains(label))
				getLabelManager().addLabel(aPage, label);
		}
	}

	/** The current pages and blog posts of the space that carry any of the labels and that the user may view. */
	public static List<AbstractPage> searchPagesByLabel(String aSpaceKey, List<Label> aLabels)
	{
		List<AbstractPage> pages = new ArrayList<AbstractPage>();
		// Content carrying several of the labels is added once; content without a space key is
		// left out.
		for (Label label : aLabels)
			for (ContentEntityObject content : getLabelManager().getCurrentContentForLabel(label))
				if (content instanceof AbstractPage && !pages.contains(content)
					&& ((AbstractPage) content).getSpaceKey() != null && ((AbstractPage) content).getSpaceKey().equals(aSpaceKey)
					&& canView(content))
					pages.add((AbstractPage) content);
		return pages;
	}

	/** The pages that carry every one of the labels, in their order; all of them when no label is given. */
	public static List<AbstractPage> filterByLabels(List<AbstractPage> aPages, List<String> aLabels)
	{
		List<AbstractPage> pages = new ArrayList<AbstractPage>();
		for (AbstractPage page : aPages)
			if (aLabels == null || hasLabels(page, aLabels))
				pages.add(page);
		return pages;
	}

	/**
	 * A child of the parent, picked at random among those carrying every label, other than
	 * anExclude when there is another; null when no child carries the labels.
	 */
	public static Page randomChild(Page aParent, List<String> aLabels, Page anExclude)
	{
		// filterByLabels returns a new list, so removing from it leaves the page's children
		// untouched; null labels keep every child.
		List<AbstractPage> children = filterByLabels((List<AbstractPage>) (List) getChildren(aParent), aLabels);
		// The excluded page is removed only when another choice remains, so a single match is
		// returned even if it is the excluded one.
		if (children.size() > 1)
			children.remove(anExclude);
		// The index is uniform over the remaining children.
		return children.isEmpty() ? null : (Page) children.get(new Random().nextInt(children.size()));
	}

	// ------------------------------------------------------- Favourites, history

	/** The current user's favourites (pages, blog posts and space descriptions) they may still view, newest first. */
	public static List<ContentEntityObject> getFavorites()
	{
		List<ContentEntityObject> favourites = new ArrayList<ContentEntityObject>();
		// Only current content counts. A favourite space description is kept when its space is
		// viewable, other content when the user may view it.
		for (ContentEntityObject content : getLabelManager().getFavourites(AuthenticatedUserThreadLocal.get()))
			if (content.isCurrent() && (content instanceof SpaceDescription
				? permittedSpaces().contains(((SpaceDescription) content).getSpace()) : canView(content)))
				favourites.add(content);
		return favourites;
	}

	/** The current user's favourite pages and blog posts, newest first. */
	public static List<AbstractPage> favoriteContent()
	{
		List<AbstractPage> pages = new ArrayList<AbstractPage>();
		for (ContentEntityObject content : getFavorites())
			if (content instanceof AbstractPage)
				pages.add((AbstractPage) content);
		return pages;
	}

	/** The spaces the current user marked as favourites and may view. */
	public static List<Space> favoriteSpaces()
	{
		List<Space> spaces = new ArrayList<Space>();
		// Spaces without a description cannot be favourites and are skipped.
		for (Space space : permittedSpaces())
			if (space.getDescription() != null && getLabelManager().isFavourite(AuthenticatedUserThreadLocal.get(), space.getDescription()))
				spaces.add(space);
		return spaces;
	}

	public static boolean isFavorite(AbstractPage aPage)
	{
		return getLabelManager().isFavourite(AuthenticatedUserThreadLocal.get(), aPage);
	}

	/** The content the current user viewed, newest first, as far as it is current and still viewable. */
	public static List<ContentEntityObject> getUserHistory()
	{
		UserContentHistory history = (UserContentHistory) ContainerManager.getComponent("userContentHistory");
		List<ContentEntityObject> contents = new ArrayList<ContentEntityObject>();
		for (ContentEntityObject content : history.getHistory(AuthenticatedUserThreadLocal.get()))
			if (content.isCurrent() && canView(content))
				contents.add(content);
		return contents;
	}

	// ------------------------------------------------------------------- Spaces

	/** The viewable spaces in any of the categories ("team" labels); in any category at all when none is given. */
	public static List<Space> spacesWithCategories(List<String> aCategories)
	{
		return spacesLabelled(Label.TEAM, aCategories);
	}

	/** The viewable spaces with any of the global labels; with any global label when none is given. */
	public static List<Space> spacesWithLabels(List<String> aLabels)
	{
		return spacesLabelled(Label.GLOBAL, aLabels);
	}

	private static List<Space> spacesLabelled(String aNamespace, List<String> aNames)
	{
		List<Space> spaces = new ArrayList<Space>();
		for (Space space : permittedSpaces())
		{
			// A space without a description has no labels to check.
			if (space.getDescription() == null)
				continue;
			// Names are compared only within the wanted namespace; one matching label is enough,
			// and the space is added once.
			for (Label label : space.getDescription().getLabels())
				if (label.getNamespace().equals(aNamespace) && (aNames.isEmpty() || aNames.contains(label.getName())))
				{
					spaces.add(space);
					break;
				}
		}
		return spaces;
	}

	/** The viewable spaces made in the last seven days, newest first. */
	public static List<Space> newSpaces()
	{
		// Seven days in milliseconds, computed as a long so it cannot overflow an int.
		Date weekAgo = new Date(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
		List<Space> spaces = new ArrayList<Space>();
		for (Space space : permittedSpaces())
			if (space.getCreationDate().after(weekAgo))
				spaces.add(space);
		Collections.sort(spaces, new Comparator<Space>()
		{
			public int compare(Space a, Space b)
			{
				// b is compared with a, which puts the newest space first.
				return b.getCreationDate().compareTo(a.getCreationDate());
			}
		});
		return spaces;
	}

	/** The key of the user's personal space ("~name") when that space exists; else null. */
	public static String getPersonalSpaceKey(User aUser)
	{
		if (aUser == null)
			return null;
		// Only an existing space gives a key; a user without a personal space gives null.
		Space space = getSpace("~" + aUser.getName());
		return space == null ? null : space.getKey();
	}

	// -------------------------------------------------------------------- Links

	private static final Pattern CONTENT_LINK = Pattern.compile("<ri:(?:page|blog-post)\\s([^>]*)>");
	/**
	 * The attributes are searched within the captured tag text, so their order in the tag does not
	 * matter.
	 */
	private static final Pattern LINK_TITLE = Pattern.compile("ri:content-title=\"([^\"]*)\"");
	private static final Pattern LINK_SPACE = Pattern.compile("ri:space-key=\"([^\"]*)\"");

	/** The links to the page in the bodies of the other pages and blog posts the current user may view. */
	public static List<OutgoingLink> getIncomingLinks(AbstractPage aPage)
	{
		List<OutgoingLink> links = new ArrayList<OutgoingLink>();
		if (aPage == null)
			return links;
		for (Space space : permittedSpaces())
		{
			List<AbstractPage> contents = new ArrayList<AbstractPage>();
			contents.addAll(getPageManager().getPages(space, true));
			contents.addAll(getPageManager().getBlogPosts(space, true));
			for (AbstractPage content : contents)
			{
				// The page itself and content the user may not view are skipped.
				if (content.getId() == aPage.getId() || !canView(content))
					continue;
				// Every page and blog post of every viewable space is scanned, so the cost grows
				// with the site's content.
				Matcher link = CONTENT_LINK.matcher(content.getBodyAsString());
				while (link.find())
				{
					Matcher title = LINK_TITLE.matcher(link.group(1));
					Matcher spaceKey = LINK_SPACE.matcher(link.group(1));
					// A link without ri:space-key points into the space of the content that holds
					// it.
					String key = spaceKey.find() ? spaceKey.group(1) : space.getKey();
					// The title is XML-decoded before comparing: "R&amp;D" matches the page "R&D".
					if (title.find() && StringEscapeUtils.unescapeXml(title.group(1)).equals(aPage.getTitle())
						&& key.equals(aPage.getSpaceKey()))
					{
						links.add(new OutgoingLink(content, key, aPage.getTitle()));
						// One link per content is enough; further links to the page in the same
						// body are not counted.
						break;
					}
				}
			}
		}
		return links;
	}

	/**
	 * A link as the link macros write it: "SPACE:Title", "Title", "SPACE:", "Title#anchor",
	 * "Title^attachment", "text|Title" or "http://...".
	 */
	public static GenericLinkParser parseLink(String aLink)
	{
		// A null link is parsed as "", so callers always get a parser.
		return new GenericLinkParser(aLink == null ? "" : aLink);
	}

	// -------------------------------------------------------------------- Blogs

	/** The month of aMonthStart with its posts of the space, for the blog calendar. */
	public static BlogPostsCalendar blogPostsCalendar(Calendar aMonthStart, List<BlogPost> aPosts, Space aSpace)
	{
		return new BlogPostsCalendar(aMonthStart, aPosts, aSpace);
	}

	// ----------------------------------------------------------------- Comments

	public static CommentService getCommentService()
	{
		return (CommentService) ContainerManager.getComponent("commentService");
	}

	// -------------------------------------------------------------- Watches

	public static NotificationManager getNotificationManager()
	{
		return (NotificationManager) ContainerManager.getComponent("notificationManager");
	}

	/** The host's task queues; mail goes to the queue "mail". */
	public static MultiQueueTaskManager getTaskManager()
	{
		return (MultiQueueTaskManager) ContainerManager.getComponent("multiQueueTaskManager");
	}

	/** Whether the user watches the page itself. */
	public static boolean isWatching(User aUser, AbstractPage aPage)
	{
		return getNotificationManager().isWatchingContent(aUser, aPage);
	}

	/** Whether the current user watches the page itself. */
	public static boolean isWatching(AbstractPage aPage)
	{
		return isWatching(AuthenticatedUserThreadLocal.get(), aPage);
	}

	/** Whether the current user watches the space. */
	public static boolean isWatching(String aSpaceKey)
	{
		return getNotificationManager().isWatchingSpace(AuthenticatedUserThreadLocal.get(), getSpace(aSpaceKey));
	}

	/** Whether the current user watches the page tree of one of the page's ancestors. */
	public static boolean isWatchingAncestors(Page aPage)
	{
		User user = AuthenticatedUserThreadLocal.get();
		if (user == null || aPage == null)
			return false;
		for (Page ancestor : aPage.getAncestors())
			if (PageTreeWatch.isWatchingPageTree(user, ancestor))
				return true;
		return false;
	}

	/** Whether the current user watches the page tree that starts at the page. */
	public static boolean isWatchingPageTree(Page aPage)
	{
		User user = AuthenticatedUserThreadLocal.get();
		return user != null && PageTreeWatch.isWatchingPageTree(user, aPage);
	}

	/** The current user's watch on the page, or null. */
	public static Notification watchNotification(AbstractPage aPage)
	{
		return getNotificationManager().getNotificationByUserAndContent(AuthenticatedUserThreadLocal.get(), aPage);
	}

	/** Whether watches can send mail: a user is logged in and the site has a mail server. */
	public static boolean isNotificationsEnabled()
	{
		// Both a logged-in user and a default SMTP server are required.
		return AuthenticatedUserThreadLocal.get() != null && MailFactory.getServerManager().getDefaultSMTPMailServer() != null;
	}
}
