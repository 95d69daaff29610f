package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.Link;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.model.UserNameSortOrder;
import com.alvolor.security.ZenSecurity;
import com.alvolor.theme.settings.ZenThemeSettings;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ZenBaseMacro extends BaseMacro implements Macro {
	/** Can be used in parameters for user name values */
	public static final String CURRENT_USER_SYMBOL = "@user";

	/** Used to indicate that the user explicitly wants no value */
	public static final String NONE_SYMBOL = "@none";

	/** Can be used in parameters for page references */
	public static final String THIS_PAGE_SYMBOL = "@self";
	
	public static final Object PARAMETERS_KEY = "parameters";
	public static final String WIDTH_KEY = "width";
	public static final String HEIGHT_KEY = "height";
	public static final String DATE_FORMAT_KEY = "date-format";
	public static final String SUPPRESS_DATE = "none";
	public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
	public static final String USERS_KEY = "users";
	public static final String GROUPS_KEY = "groups";
	public static final String NOT_USERS_KEY = "notusers";
	public static final String NOT_GROUPS_KEY = "notgroups";
	/** A rendered link to a page, its space key and title as the page's view path gives them */
	protected static final Pattern RENDERED_PAGE_LINK = Pattern.compile("href=\"[^\"]*/display/([^/\"]+)/([^/\"#?]+)[\"#]");

	protected Map parameters;
	protected Map velocityContext;
	protected ConversionContext conversionContext;

	/** Helper method, returns anchor from supplied link string */
	public String anchorFromValue(String key) {
		if (!hasStringValue(key)) {
			return "";
		}
		return linkParser(key).getAnchor();
	}

	/** Builds parameter string from a map */
	public static String buildParameterString(Map<String, String> parameters) {
		return buildParameterString(parameters, false);
	}

	/** Builds parameter string from a map, optionally ignoring empty values */
	public static String buildParameterString(Map<String, String> parameters, boolean ignoreEmpty) {
		// Empty values are dropped only when ignoreEmpty is set, and a null value then counts as
		// empty; otherwise a null shows up as the text "null". Example: {a=1, b=} gives "a=1|b="
		// or, ignoring empties, "a=1".
		ZenList params = new ZenList();
		for (Map.Entry entry : parameters.entrySet()) {
			if (ignoreEmpty && (entry.getValue() == null || !Zen.isSet((String) entry.getValue()))) {
				continue;
			}
			params.add(entry.getKey() + "=" + entry.getValue());
		}
		return params.join("|");
	}

	/** Helper method, returns boolean for a given parameter */
	public boolean booleanValue(String key) {
		return booleanValue(key, false);
	}

	/** Helper method, returns boolean for a given parameter */
	public boolean booleanValue(String key, boolean defaultValue) {
		// Any value other than "false" or "no" (case ignored) reads as true, so "off", "0" or a
		// typo all turn the option on.
		String value = stringValue(key, defaultValue ? "true" : "false");
		return (!value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("no"));
	}

	/** Helper method, returns a color value for a given parameter */
	public String colorValue(String key) {
		return colorValue(key, null);
	}

	/** Helper method, returns a color value for a given parameter, with a default value */
	public String colorValue(String key, String defaultValue) {
		// Reads the raw parameter map, not the velocity context, so a default put in by
		// setDefaultParameter is not seen here.
		String color = (String) getParameters().get(key);
		if (!Zen.isSet(color)) {
			color = defaultValue;
		}
		if (!Zen.isSet(color)) {
			return null;
		}
		// Palette names are matched without regard to case. Any other value, such as "#ff0000",
		// is returned unchanged.
		String paletteColor = color.toLowerCase();
		// getSettings receives null when the macro is not rendering inside a page.
		ZenThemeSettings settings = ZenThemeSettings.getSettings(getPage());
		if (paletteColor.equals("primary")) {
			color = settings.getPrimaryColor();
		} else if (paletteColor.equals("secondary")) {
			color = settings.getSecondaryColor();
		} else if (paletteColor.equals("tertiary")) {
			color = settings.getTertiaryColor();
		} else if (paletteColor.equals("light")) {
			color = settings.getLightColor();
		} else if (paletteColor.equals("medium")) {
			color = settings.getMediumColor();
		} else if (paletteColor.equals("dark")) {
			color = settings.getDarkColor();
		} else if (paletteColor.equals("lightgray")) {
			color = settings.getLightGrayColor();
		} else if (paletteColor.equals("mediumgray")) {
			color = settings.getMediumGrayColor();
		} else if (paletteColor.equals("darkgray")) {
			color = settings.getDarkGrayColor();
		} else if (paletteColor.equals("white")) {
			color = settings.getWhiteColor();
		}
		return color;
	}

	/** Helper method, returns a comma separated list of values for a given parameter, or an empty list if no value */
	public List<String> commaSeparatedListValue(String key) {
		return hasStringValue(key) ? ZenString.splitCommaSeparated(stringValue(key)) : new ArrayList<String>();
	}

	/** Returns a date formatter for the specified date format parameter */
	public DateFormat dateFormat() {
		return dateFormat(DATE_FORMAT_KEY);
	}

	/** Returns a date formatter for the specified date format parameter */
	public DateFormat dateFormat(String paramKey) {
		String format = stringValue(paramKey, DEFAULT_DATE_FORMAT);
		// "none" turns into an empty pattern, so format() gives an empty string and the date is
		// hidden.
		if (format.equals(SUPPRESS_DATE)) {
			format = "";
		}
		return new SimpleDateFormat(format);
	}

	/** Returns an error message with the macro help link */
	public String errorWithHelp(String message) {
		return "<span class='error'>" + message + " Visit the <a href='http://docs.example/display/zen/help'>help page</a>.</span>";
	}

	/** Executes the macro, filling the velocity context with default values */
	public String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		// The context is cleared first so that values from a previous run of this shared macro
		// instance do not leak in. The conversion context has to be set before setParameters,
		// because building a new velocity context reads the page and space from it.
		resetVelocityContext();
		setConversionContext(conversionContext);
		setParameters(parameters);
		velocityContextAdd("body", body);
		velocityContextAdd("mobile", isMobile());
		// width and height go through pixelSize, so a bare "300" becomes "300px" in the template.
		if (hasStringValue(WIDTH_KEY)) {
			velocityContextAdd(WIDTH_KEY, pixelSize(WIDTH_KEY));
		}
		if (hasStringValue(HEIGHT_KEY)) {
			velocityContextAdd(HEIGHT_KEY, pixelSize(HEIGHT_KEY));
		}
		return "";
	}

	/** Legacy renderer entry point, renders nothing */
	public String execute(Map parameters, String body, RenderContext renderContext) throws MacroException {
		return "";
	}

	/**
	 * Returns the links written as wiki link text ("[Title]") in the text, then its rendered page
	 * links ("/display/KEY/Title"), as the host's link resolver makes them
	 */
	public List<Link> extractLinks(String wikiMarkup) {
		List<Link> links = new ArrayList<Link>();
		for (String linkText : Zen.getLinkResolver().extractLinkTextList(wikiMarkup)) {
			links.add(Zen.getLinkResolver().createLink(getRenderContext(), Zen.getLinkResolver().removeLinkBrackets(linkText)));
		}
		for (Matcher pageLink = RENDERED_PAGE_LINK.matcher(wikiMarkup); pageLink.find();) {
			String linkText = GeneralUtil.urlDecode(pageLink.group(1)) + ":" + GeneralUtil.urlDecode(GeneralUtil.unescapeEntities(pageLink.group(2)));
			links.add(Zen.getLinkResolver().createLink(getRenderContext(), linkText));
		}
		return links;
	}

	/** Returns a formatted date string for the specified date */
	public String format(Date date) {
		return dateFormat().format(date);
	}

	/** Gets whether this macro has a start and end tag with a body */
	public boolean hasBody() {
		return true;
	}

	/** Helper method, returns action/page from velocity context */
	public ConfluenceActionSupport getAction() {
		return (ConfluenceActionSupport) getVelocityContext().get("action");
	}

	/** Helper method, returns action class name */
	public String getActionName() {
		return getAction().getClass().getName();
	}

	/** Renders the macro body fully, unless the macro has no body */
	public RenderMode getBodyRenderMode() {
		// getBodyType is fixed to RICH_TEXT here, so the body is always fully rendered unless a
		// subclass reports NONE.
		return getBodyType().equals(Macro.BodyType.NONE) ? RenderMode.NO_RENDER : RenderMode.ALL;
	}

	/** Gets the body type of this macro */
	public Macro.BodyType getBodyType() {
		return Macro.BodyType.RICH_TEXT;
	}

	/** Gets the device type for output - mobile, desktop.*/
	public String getOutputDeviceType() {
		return getConversionContext().getPropertyAsString("output-device-type");
	}

	/** Gest the output type of this macro - block/inline */
	public Macro.OutputType getOutputType() {
		return Macro.OutputType.BLOCK;
	}

	/** Gets the page, if the macro is rendering in the context of an Abstract Page */
	public AbstractPage getPage() {
		return (getConversionContext().getEntity() instanceof AbstractPage) ? (AbstractPage) getConversionContext().getEntity() : null;
	}

	/** Gets the raw macro parameters */
	public Map getParameters() {
		// A missing setParameters call is logged and an empty map is used, so every parameter
		// lookup falls back to its default instead of throwing.
		if (parameters == null) {
			parameters = new HashMap();
			Zen.logWarning("setParameters(params, context) not called by macro program.");
		}
		return parameters;
	}

	/** Gets the render context for this run of the macro */
	public RenderContext getRenderContext() {
		return getConversionContext().getPageContext();
	}

	/** Gets the space in which this macro is rendering */
	public Space getSpace() {
		return (getPage() != null) ? Zen.getSpace(getPage()) : null;
	}

	/** Returns the relative path to the theme jar file images */
	public String getThemeJarFileLocation() {
		return Zen.getContextPath() + "/download/resources/com.alvolor-template.theme:zen-template-theme/images/";
	}

	/** Gets the token type to determine how the macro will be parsed */
	public TokenType getTokenType(Map parameters, String body, RenderContext context) {
		return isInline() ? TokenType.INLINE : TokenType.INLINE_BLOCK;
	}

	/** Gets the context of the current run of the macro */
	public Map getVelocityContext() {
		// Built lazily and on the first call only. It needs the conversion context to already be
		// set, because the space and page are read from it.
		if (velocityContext == null) {
			velocityContext = MacroUtils.defaultVelocityContext();
			velocityContext.put("contextPath", Zen.getContextPath());
			velocityContext.put("baseUrl", Zen.getBaseUrl());
			velocityContext.put("space", getSpace());
			velocityContext.put("page", getPage());
			velocityContext.put("macro", this);
		}
		return velocityContext;
	}

	/** Checks whether the specified parameter is a non-empty string */
	public boolean hasStringValue(String key) {
		// Looks in the velocity context, not the parameter map, so values added with
		// velocityContextAdd also count as set.
		Object value = getVelocityContext().get(key);
		return (value instanceof String) && Zen.isSet((String) value);
	}

	/** Checks whether any content/user parameters have been specified */
	public boolean hasUsersValue() {
		return hasStringValue(GROUPS_KEY) || hasStringValue(USERS_KEY) || hasStringValue(NOT_GROUPS_KEY) || hasStringValue(NOT_USERS_KEY);
	}

	/** Helper method, returns an integer for a given parameter (returns zero for invalid integers) */
	public int integerValue(String key) {
		return integerValue(key, 0);
	}

	/** Helper method, returns an integer for a given parameter (returns default value for invalid integers) */
	public int integerValue(String key, int defaultValue) {
		// Values that do not parse, such as "12px" or anything outside int range, give the default
		// rather than throwing.
		return (hasStringValue(key) && isInteger(stringValue(key))) ? Integer.parseInt(stringValue(key)) : defaultValue;
	}

	/** Tests a string for numeric value */
	public boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Gets whether the content this macro is rendering in is for a blog post */
	public boolean isBlogPost() {
		return getConversionContext().getEntity() instanceof BlogPost;
	}

	/** Check whether the current user is in the users/groups value */
	public boolean isCurrentUserInUsers() throws MacroExecutionException {
		return isInUsers(Zen.getUser());
	}

	/** Check whether the current user is in the users/groups value */
	@Deprecated
	public boolean isCurrentUserInUsers(User aUser) throws MacroExecutionException {
		return isInUsers(aUser);
	}

	/** Gets whether the macro is being displayed */
	public boolean isDisplayContext() {
		return "display".equals(getRenderContext().getOutputType());
	}

	/** Checks whether the specified user is in the users/groups specified by the macro */
	public boolean isInUsers(User aUser) throws MacroExecutionException {
		// Rule order matters. An exclusion by user name beats everything, and an explicit user
		// beats group exclusion. Group exclusion beats group inclusion. If no list names the user,
		// the result is false only when users or groups were given. So with no parameters at all,
		// every signed-in user passes.
		if (aUser == null) {
			return false;
		}
		if (listValue(NOT_USERS_KEY).contains(aUser.getName())) {
			return false;
		}
		if (listValue(USERS_KEY).contains(aUser.getName())) {
			return true;
		}
		if (Zen.isGroupMember(aUser, listValue(NOT_GROUPS_KEY))) {
			return false;
		}
		if (Zen.isGroupMember(aUser, listValue(GROUPS_KEY))) {
			return true;
		}
		if (hasStringValue(USERS_KEY) || hasStringValue(GROUPS_KEY)) {
			return false;
		}
		return true;
	}

	/** Returns true if call initiated from a mobile device */
	public boolean isMobile() {
		// On older Confluence there is no device property, and the absence of a servlet request is
		// taken as the mobile signal.
		if (Zen.isConfluenceVersionAtLeast("4.3.2")) {
			return "mobile".equals(getOutputDeviceType());
		} else {
            return Zen.getServletRequest() == null;
		}
	}

	/** Gets whether the macro is rendering in the context of a Page */
	public boolean isOnPage() {
		return getPage() instanceof Page;
	}

	/** Gets whether the content this macro is rendering in is for a page */
	public boolean isPage() {
		return getConversionContext().getEntity() instanceof Page;
	}

	/** Gets whether the content this macro is rendering in is for a page or blog post */
	public boolean isPageOrBlogPost() {
		return isPage() || isBlogPost();
	}

	/** Helper method, checks if a value is the same as the supplied value */
	public boolean isValue(String key, String value) {
		// An unset parameter compares as "", so isValue(key, "") is true for a missing key.
		return stringValue(key, "").equals(value);
	}

	/** Parses the unescaped value of the given parameter as a link */
	public GenericLinkParser linkParser(String key) {
		return Zen.parseLink(stringValueUnescaped(key));
	}

	/** Helper method, returns a comma or space separated list of values for a given parameter, or an empty list if no value */
	public List<String> listValue(String key) {
		return hasStringValue(key) ? ZenString.splitCommaOrSpaceSeparated(stringValue(key)) : new ArrayList<String>();
	}

	/** Returns the page this input parameter points to, or the current page if the parameter is undefined */
	public AbstractPage pageFromValue(String key) {
		return pageFromValue(key, getPage());
	}

	/** Returns the page this input parameter points to, or (optionally) the current page if the parameter is undefined, or the default page if the page is invalid */
	public AbstractPage pageFromValue(String key, AbstractPage defaultPage) {
		if (!hasStringValue(key)) {
			return defaultPage;
		}
		if (THIS_PAGE_SYMBOL.equals(stringValue(key))) {
			return getPage();
		}
		// The key name itself is passed here, not the parameter value, and linkParser then looks
		// it up as a parameter key.
		GenericLinkParser link = linkParser(GeneralUtil.unescapeEntities(key));
		// A link without a space key resolves in the current space; this throws if the macro is
		// not rendering in a page. A link without a title gives that space's home page.
		String spaceKey = (link.getSpaceKey() == null) ? getSpace().getKey() : link.getSpaceKey();
		if (link.getDestinationTitle() == null) {
			return Zen.getSpaceHomePage(spaceKey);
		}
		AbstractPage page = Zen.getPage(spaceKey, link.getDestinationTitle());
		return (page == null) ? defaultPage : page;
	}

	/** Appends pixels if a pixel size is entered - returns null if unspecified */
	public String pixelSize(String key) {
		return pixelSize(key, 0L);
	}

	/** Appends pixels if a pixel size is entered - returns the specified default size if unspecified */
	public String pixelSize(String key, Long defaultValue) {
		String value = stringValue(key, null);
		// A default of 0 means "no default", so the result can be null. A non-null Long is
		// required, since the comparison unboxes it.
		if (!TextUtils.stringSet(value) && (defaultValue != 0)) {
			value = String.valueOf(defaultValue);
		}
		if (!TextUtils.stringSet(value)) {
			return null;
		}
		// Values that already end in "px" or "%" are kept as they are. For example, "50%" stays
		// "50%" and "12" becomes "12px".
		if (!value.endsWith("px") && !value.endsWith("%")) {
			value += "px";
		}
		return value;
	}

	/** Helper method, renders the provided velocity snippet */
	public String renderTemplate(String template) {
		return VelocityUtils.getRenderedTemplate(template, getVelocityContext());
	}

	/** Resets the velocity context */
	public void resetVelocityContext() {
		velocityContext = null;
	}

	/** Helper method to set a default parameter */
	public void setDefaultParameter(String key, Object value) {
		if (!hasStringValue(key)) {
			velocityContextAdd(key, value);
		}
	}

	/** Helper method to set a default parameter that is a color */
	public void setDefaultColorParameter(String key, String value) {
		String color = colorValue(key, value);
		if (Zen.isSet(color)) {
			velocityContextAdd(key, color);
		}
	}

	/** Stores the encoded macro parameters and adds them to the velocity context */
	public void setParameters(Map parameters) {
		// Parameters are encoded in place before being stored, so the caller's map is changed.
		// Every later lookup sees the encoded form, which is why the Unescaped helpers exist.
		ZenSecurity.encodeMap(parameters);
		this.parameters = parameters;
		getVelocityContext().putAll(parameters);
		// A separate copy is exposed under "parameters" so templates can iterate over the user
		// parameters as a map.
		HashMap userParameters = new HashMap();
		for (Object key : parameters.keySet()) {
			userParameters.put(key, parameters.get(key));
		}
		getVelocityContext().put(PARAMETERS_KEY, userParameters);
	}

	/** Returns the space used by a given key value, or null if invalid */
	public Space spaceFromValue(String key) {
		return Zen.getSpace(spaceKeyFromValue(key));
	}

	/** Returns the key for the space used by a given key value, or a valid space key if invalid */
	public String spaceKeyFromValue(String key) {
		String spaceKey = stringValue(key);
		// Anything after the first colon is dropped, so "DOC:Some Page" gives "DOC". An unknown
		// key falls back to the current space's key, which needs a current page.
		if (spaceKey.indexOf(":") != -1) {
			spaceKey = spaceKey.substring(0, spaceKey.indexOf(":"));
		}
		return (Zen.getSpace(GeneralUtil.unescapeEntities(spaceKey)) == null) ? getSpace().getKey() : spaceKey;
	}

	/** Helper method, returns custom parameter or default */
	public String stringValue(String key) {
		return stringValue(key, null);
	}

	/** Helper method, returns custom parameter or a default value, and localizes the return */
	public String stringValue(String key, String defaultValue) {
		String value = (String) getParameters().get(key);
		// Only the default goes through Zen.getText, so a default may be a text key. A null
		// default gives whatever getText returns for null.
		return TextUtils.stringSet(value) ? value : Zen.getText(defaultValue);
	}

	/** Helper method, returns custom parameter */
	public String stringValueUnescaped(String key) {
		return stringValueUnescaped(key, null);
	}

	/** Helper method, returns custom parameter or default value */
	public String stringValueUnescaped(String key, String defaultValue) {
		return GeneralUtil.unescapeEntities(stringValue(key, defaultValue));
	}

	/** Generates a sorted list of the specified users/group values */
	public List<User> usersValue() throws MacroExecutionException {
		List<User> users = usersValue(GROUPS_KEY, USERS_KEY);
		// Removal relies on User equality between the two lookups. Sorting happens after the
		// exclusion.
		users.removeAll(usersValue(NOT_GROUPS_KEY, NOT_USERS_KEY));
		Collections.sort(users, new UserNameSortOrder());
		return users;
	}

	/** Returns a list of users from the given input parameters */
	protected List<User> usersValue(String groupsKey, String usersKey) throws MacroExecutionException {
		Set usernames = new HashSet();
		for (String groupName : commaSeparatedListValue(groupsKey)) {
			try {
				Group group = Zen.getGroupManager().getGroup(groupName);
				// A missing group is reported the same way as a lookup failure, and the whole
				// macro fails with the group name.
				if (group == null) {
					throw new EntityException();
				}
				for (Iterator it = Zen.getGroupManager().getMemberNames(group).iterator(); it.hasNext();) {
					usernames.add(it.next());
				}
			} catch (EntityException e) {
				throw new MacroExecutionException("Couldn't find group " + groupName);
			}
		}
		// The set removes names that appear both in a group and in the users list. User names may
		// be comma or space separated, unlike group names, which are split on commas only.
		usernames.addAll(listValue(usersKey));
		try {
			return Zen.usersFromNames(new ArrayList(usernames));
		} catch (EntityException ex) {
			throw new MacroExecutionException(ex.getMessage());
		}
	}

	/** Helper method, to add values to the velocity context */
	public void velocityContextAdd(Object key, Object value) {
		getVelocityContext().put(key, value);
	}

	/** Gets the conversion context for this run of the macro */
	protected ConversionContext getConversionContext() {
		return conversionContext;
	}

	/** Sets the conversion context for this run of the macro */
	protected void setConversionContext(ConversionContext conversionContext) {
		this.conversionContext = conversionContext;
	}
}
