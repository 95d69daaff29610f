/*
 * Links pages to support pages whose titles follow ".zen.<bundle>.<section>" and supplies default
 * text for those sections. A page that uses custom content gets its bundle name from ZenPage, and
 * a blog gets the fixed ".blog" name. A bundle's root page is titled ".zen.<bundle>." and each
 * section page appends a section name to it; a null bundle gives the shared root ".zen..". Parsing
 * runs the other way, pulling bundle and section names back out of titles. Links on a bundle root
 * lead back to the page the bundle serves.
 */
package com.alvolor.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.theme.ThemeResource;
import com.alvolor.util.ZenFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageSection {

	// constants
	// root of zen page structure
	public static final String ZEN_SUPPORT_ROOT_PAGE_NAME = ".zen";
	public static final String ZEN_SUPPORT_PAGE_DELIMITER = ".";

	/*
	 * Sections bundle name
	 */

	protected static final String BLOG_BUNDLE_NAME = ".blog";

	/*
	 * bundle name from section page
	 */

	public static String bundleNameFromSectionPage(Page sectionPage) {

		return bundleNameFromTitle(sectionPage.getTitle());

	}

	public static String bundleNameFromTitle(String pageTitle) {

		// Builds the pattern ^\.zen\.(.*)\. with the dots escaped. Because (.*) is greedy it runs
		// to the last dot: ".zen.news.top" gives "news", ".zen..top" gives "", and ".zen.master"
		// has no further dot, so it gives null.
		Pattern pattern = Pattern.compile("^\\" + ZEN_SUPPORT_ROOT_PAGE_NAME
				+ "\\" + ZEN_SUPPORT_PAGE_DELIMITER + "(.*)\\"
				+ ZEN_SUPPORT_PAGE_DELIMITER);

		Matcher matcher = pattern.matcher(pageTitle);

		return matcher.find() ? matcher.group(1) : null;
	}

	public static void deleteBundle(Space aSpace, String bundleName) {

		Zen.trashPageAndDescendants(getPageBundleRoot(aSpace, bundleName));

	}

	public static String getBundleName(AbstractPage abstractPage) {

		// A page without custom content has no bundle, and the null result becomes the empty
		// shared bundle once getTitleBundleRoot applies TextUtils.noNull.
		if (!usesCustomContent(abstractPage))
			return null;

		return Zen.isBlog(abstractPage) ? BLOG_BUNDLE_NAME : ZenPage
				.get(abstractPage).getBundleName();

	}

	// file names for defaults
	protected static final String SECTION_MENU_DEFAULT_FILE = "sections/default-menu.txt";
	protected static final String SECTION_TOP_DEFAULT_FILE = "sections/default-top.txt";
	protected static final String SECTION_RIGHT_DEFAULT_FILE = "sections/default-right.txt";
	protected static final String SECTION_BOTTOM_DEFAULT_FILE = "sections/default-bottom.txt";
	protected static final String SECTION_LEFT_DEFAULT_FILE = "sections/default-left.txt";
	protected static final String SECTION_FOOTER_DEFAULT_FILE = "sections/default-footer.txt";
	protected static final String ZEN_MASTER_DEFAULT_FILE = "sections/default-zen-master.txt";
	protected static final String ZEN_MASTER_BLOG_DEFAULT_FILE = "sections/default-zen-blog-master.txt";

	protected static File getSectionUserDefault(String filePath) {

		return new File(Zen.getZenConfigLocation(), filePath);

	}

	public static String getFileResource(String sectionName) {

		// A section name missing from the map gives a null path, and new File(parent, null) then
		// throws NullPointerException before the try can fall back.
		String filePath = getSectionResourceFiles().get(sectionName);

		try {

			// use user supplied default in the zen config location if it exists
			File userSuppliedDefault = getSectionUserDefault(filePath);

			// A user file overrides the default only if it exists. An IOException while reading it
			// falls through to the theme resource.
			if (userSuppliedDefault.exists())
				return ZenFile.readFile(userSuppliedDefault);

		} catch (IOException e) {

			// fall back to the theme resource

		}

		return ThemeResource.themeResourceTextContents(filePath, SAMPLE_ZEN_BIN);

	}

	// sample text for pages
	protected static final String SAMPLE_ZEN_BIN = "{zen-bin:Sample Content}\nClick the pencil icon to make changes.\n{zen-bin}";
	protected static final String ROOT_PAGE_CONTENT = "{note:title= Section Contents for Zen Foundation}\nThis page contains all the section contents for all pages in this space. These are the pages that provide content for the menu, footer, top, left column, right column, and bottom sections.\nDO NOT DELETE OR CHANGE THIS PAGE OR ANY OF ITS CHILDREN OR YOU WILL BREAK ZEN FOUNDATION!\n{note}\n";
	protected static final String LINK_TO_PAGE = "\nThis bundle provides content for: ";

	/*
	 * Gets root page of the bundle
	 */

	public static Page getPageBundleRoot(AbstractPage abstractPage) {

		return getPageBundleRoot(abstractPage, getBundleName(abstractPage));

	}

	protected static String getBundleRootPageContent(String bundleName) {

		// The link is added only for a set bundle name. For example, "news" appends "This bundle
		// provides content for: [news]", and getPageUsingBundle later follows that link back.
		return ROOT_PAGE_CONTENT
				+ (TextUtils.stringSet(bundleName) ? LINK_TO_PAGE + "["
						+ bundleName + "]" : "");

	}

	public static Page getPageBundleRoot(AbstractPage abstractPage,
			String bundleName) {

		return getPageBundleRoot(Zen.getSpace(abstractPage), bundleName);

	}

	public static Page getPageBundleRoot(Space aSpace, String bundleName) {

		// The lookup is an exact title match in the space, for example bundle "news" becomes
		// ".zen.news.".
		return Zen.getPage(aSpace.getKey(), getTitleBundleRoot(bundleName));

	}

	public static Page getPageBundleSection(Space aSpace, String bundleName,
			String sectionName) {

		return Zen.getPage(aSpace.getKey(),
				getTitleBundleSection(bundleName, sectionName));

	}

	public static Page getPageDefaultBundleRoot(Space aSpace) {

		// A null bundle resolves to the shared root title ".zen..".
		return getPageBundleRoot(aSpace, null);

	}

	public static Page getPageDefaultSection(Space aSpace, String sectionName) {

		return Zen.getPage(aSpace.getKey(),
				getTitleDefaultSection(sectionName));

	}

	public static Page getPageDefaultSection(String spaceKey, String sectionName) {

		return getPageDefaultSection(Zen.getSpace(spaceKey), sectionName);

	}

	public static Page getPageSection(AbstractPage abstractPage,
			String sectionName) {

		return getPageBundleSection(Zen.getSpace(abstractPage),
				getBundleName(abstractPage), sectionName);

	}

	/*
	 * Gets page using bundle
	 */

	public static Page getPageUsingBundle(Space aSpace, String bundleName) {

		// Reads the bundle root's body and walks its links in order.
		Page rootPage = getPageBundleRoot(aSpace, bundleName);

		String storageFormat = Zen.getBodyAsString(rootPage);

		for (Iterator iterator = Zen.getLinkResolver().extractLinkTextList(
				storageFormat).iterator(); iterator.hasNext();) {

			String linkTitle = (String) iterator.next();
			String pageTitle = Zen.getLinkResolver().removeLinkBrackets(
					linkTitle);

			Zen.log("Looking for page for bundle " + bundleName
					+ " using page title: " + pageTitle);

			// Only the first link whose bracket-free text names an existing page in the same space
			// is returned. If no link resolves, the method returns null.
			Page page = Zen.getPage(aSpace.getKey(), pageTitle);

			if (page != null)
				return page;

		}

		return null;

	}

	/*
	 * Gets page for section
	 */

	public static Page getPageUsingSection(Page sectionPage) {

		// The bundle name comes from the section's own title, so a title that does not match the
		// bundle pattern yields null here and the lookup falls back to the shared root.
		return getPageUsingBundle(Zen.getSpace(sectionPage),
				bundleNameFromSectionPage(sectionPage));

	}

	// section resource map
	protected static Map<String, String> sectionResourceFiles = null;

	/**
	 * Synchronized lazy initialisation builds the map once. Its keys are the six section names
	 * plus the master titles ".zen.master" and ".zen.blog.master". Each key maps to a relative
	 * path that is tried under the config location first, then as a theme resource.
	 */
	protected static synchronized Map<String, String> getSectionResourceFiles() {

		if (sectionResourceFiles == null) {

			sectionResourceFiles = new HashMap<String, String>();

			sectionResourceFiles.put(SECTION_MENU, SECTION_MENU_DEFAULT_FILE);
			sectionResourceFiles.put(SECTION_TOP, SECTION_TOP_DEFAULT_FILE);
			sectionResourceFiles.put(SECTION_RIGHT, SECTION_RIGHT_DEFAULT_FILE);
			sectionResourceFiles.put(SECTION_BOTTOM,
					SECTION_BOTTOM_DEFAULT_FILE);
			sectionResourceFiles.put(SECTION_LEFT, SECTION_LEFT_DEFAULT_FILE);
			sectionResourceFiles
					.put(SECTION_FOOTER, SECTION_FOOTER_DEFAULT_FILE);
			sectionResourceFiles.put(getTitleZenRoot() + ".master",
					ZEN_MASTER_DEFAULT_FILE);
			sectionResourceFiles.put(getTitleZenRoot() + BLOG_BUNDLE_NAME
					+ ".master", ZEN_MASTER_BLOG_DEFAULT_FILE);

		}

		return sectionResourceFiles;

	}

	public static String getTitleBundleRoot(String bundleName) {

		// For example, "news" gives ".zen.news." and null gives ".zen..".
		return getTitleZenRoot() + ZEN_SUPPORT_PAGE_DELIMITER
				+ TextUtils.noNull(bundleName) + ZEN_SUPPORT_PAGE_DELIMITER;

	}

	public static String getTitleBundleSection(String bundleName,
			String sectionName) {

		// The section name is appended directly after the trailing dot, as in ".zen.news.top".
		return getTitleBundleRoot(bundleName) + sectionName;

	}

	public static String getTitleDefaultBundleRoot() {

		return getTitleBundleRoot(null);

	}

	public static String getTitleDefaultSection(String sectionName) {

		return getTitleBundleSection(null, sectionName);

	}

	public static String getTitleZenRoot() {

		return ZEN_SUPPORT_ROOT_PAGE_NAME;

	}

	public static boolean isPageSection(AbstractPage aPage) {

		// Any title starting with ".zen" counts, so bundle roots match as well as section pages.
		return Zen.isPage(aPage) && aPage.getTitle().startsWith(getTitleZenRoot());

	}

	public static boolean isSharedPageSection(AbstractPage aPage) {

		// The section is shared when the bundle part is empty or unparseable: ".zen..top" yields
		// "" and is shared, while ".zen.news.top" yields "news" and is not.
		return isPageSection(aPage)
				&& !TextUtils.stringSet(bundleNameFromSectionPage((Page) aPage));

	}

	public static boolean overridesDesign(AbstractPage abstractPage) {

		if (abstractPage == null)
			return false;

		// Blogs take the space-level setting, while other pages use their own ZenPage setting.
		return Zen.isBlog(abstractPage) ? ZenSpace.get(abstractPage)
				.getBlogOverridesDesign() : ZenPage.get(abstractPage)
				.getOverridesDesign();

	}

	/*
	 * Section name parsing
	 */

	public static String sectionNameFromTitle(String pageTitle) {

		// Builds ^\.zen\..*\.(.+); the greedy .* makes group 1 the text after the last dot that
		// still has characters after it. ".zen.news.top" gives "top". ".zen.news." and ".zen.top"
		// give null.
		Pattern pattern = Pattern.compile("^\\"
				+ ZEN_SUPPORT_ROOT_PAGE_NAME + "\\"
				+ ZEN_SUPPORT_PAGE_DELIMITER + ".*\\"
				+ ZEN_SUPPORT_PAGE_DELIMITER + "(.+)");

		Matcher matcher = pattern.matcher(pageTitle);

		return matcher.find() ? matcher.group(1) : null;

	}

	public static boolean usesCustomContent(AbstractPage abstractPage) {

		if (abstractPage == null)
			return false;

		// The blog versus page split mirrors overridesDesign, reading the custom-content flag
		// instead.
		return Zen.isBlog(abstractPage) ? ZenSpace.get(abstractPage)
				.getBlogUsesCustomContent() : ZenPage.get(abstractPage)
				.getUsesCustomContent();

	}

	// section names
	public static final String SECTION_TOP = "top";
	public static final String SECTION_RIGHT = "right";
	public static final String SECTION_BOTTOM = "bottom";
	public static final String SECTION_LEFT = "left";
	public static final String SECTION_MENU = "menu";
	public static final String SECTION_FOOTER = "footer";

}
