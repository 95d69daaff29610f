/*
 * Reads and edits the zen-section and zen-master macros in one Confluence page or blog post, and
 * finds the master page whose sections supply shared layout. Each editing method first calls
 * ensureZenSections, which wraps a body that has no sections into one. It then finds the target
 * section by its id parameter, clones it, changes the clone and writes it back through Zen
 * helpers. cleanUpZenSections later unwraps a lone parameterless section when no zen-master macro
 * is present. Page settings come from the first zen-master macro and are cached per instance, and
 * master settings come from the page that getMaster resolves. Instances can be shared through a
 * static cache keyed by page.
 */
package com.alvolor.model;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.alvolor.core.MacroParser;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Instance state is the wrapped page plus settings and page objects that are filled lazily on
 * first use; only getZenMasterSettings is synchronized.
 */
public class ZenSection {

    /**
     * Parameter names read from and written to zen-section macros; sectionMacroById matches on
     * ID_PARAM, and applyDesignSettings writes most of the others.
     */
    public static final String ID_PARAM = "id";
    public static final String COLUMN_PARAM_KEY = "column";
    public static final String COLUMN_RIGHT = "right";
    public static final String COLUMN_LEFT = "left";
    public static final String TAB_PARAM_KEY = "tab";
    public static final String SECTION_NAME_PARAM_KEY = "section-name";
    public static final String SECTION_TITLE_PARAM_KEY = "section-title";
    public static final String SECTION_NO_PAGE_TITLE_KEY = "no-page-title";
    public static final String POSITION_PARAM_KEY = "position";
    public static final String POSITION_TOP = "top";
    public static final String POSITION_BOTTOM = "bottom";
    public static final String NO_BORDER_PARAM_KEY = "border";
    public static final String NO_BACKGROUND_PARAM_KEY = "background";
    public static final String BACKGROUND_COLOR_PARAM_KEY = "background-color";
    public static final String BACKGROUND_IMAGE_PARAM_KEY = "background-image";
    public static final String BACKGROUND_POSITION_PARAM_KEY = "background-position";
    public static final String BACKGROUND_REPEAT_PARAM_KEY = "background-repeat";
    public static final String CLASS_PARAM_KEY = "class";
    public static final String CLEAR_PARAM_KEY = "clear";
    public static final String FLOAT_PARAM_KEY = "float";
    public static final String WIDTH_PARAM_KEY = "width";
    public static final String HEIGHT_PARAM_KEY = "height";
    public static final String MARGIN_PARAM_KEY = "margin";
    public static final String PADDING_PARAM_KEY = "padding";

    /**
     * Macro names passed to the Zen extract and lookup helpers to select which macros in a body
     * are considered.
     */
    public static final String ZEN_BIN_MACRO = "zen-bin";
    public static final String ZEN_MASTER_MACRO = "zen-master";
    public static final String ZEN_SECTION_MACRO = "zen-section";

    /**
     * Created on the first call to getZenSectionCache and then kept for the life of the class.
     */
    protected static ZenSectionCache zenSectionCache;

    /**
     * May be null; the title-based checks below test hasConfluencePage before reading the title.
     */
    protected AbstractPage confluencePage;
    protected ZenPage zenPage;
    /**
     * Settings read from the master's zen-master macro; in performance mode they are refreshed
     * whenever zenMasterVersion no longer matches the master's cache key.
     */
    protected ZenPageSettings zenMasterSettings;
    /**
     * Settings read once from this page's own zen-master macro; the setters below change this
     * object, and saveZenMasterSettingsToDraft writes its parameters back.
     */
    protected ZenPageSettings zenPageSettings;
    /**
     * Cache key of the master page at the time zenMasterSettings was last read; it is used only in
     * performance mode.
     */
    protected String zenMasterVersion;

    /**
     * Always builds a new instance, so each call also runs the constructor's dark-feature
     * attempts.
     */
    public static ZenSection forPage(AbstractPage page) {
        return new ZenSection(page);
    }

    public static ZenSection forPage(long pageId) {
        return forPage(Zen.getPageOrBlogPost(pageId));
    }

    /**
     * Without performance optimisation no cache is used and a fresh instance is returned.
     * Otherwise the page is looked up in ZenSectionCache, and on a miss a new instance is built
     * and stored under that page.
     */
    public static ZenSection forPageFromCache(AbstractPage page) {
        if (!Zen.isPerformanceOptimized()) {
            return forPage(page);
        }
        getZenSectionCache();
        ZenSection zenSection = ZenSectionCache.get(page);
        if ((zenSection == null)) {
            if (Zen.isProfilingOn()) {
                Zen.log("Creating zen-section cache entry for " + page);
            }
            zenSection = ZenSection.forPage(page);
            getZenSectionCache();
            ZenSectionCache.set(page, zenSection);
        }
        return zenSection;
    }

    /**
     * Looks up this fixed title in the given space; getDefaultMasterPageTitle chooses between this
     * title and the one in getDefaultMaster.
     */
    public static Page getDefaultBlogMaster(String spaceKey) {
        return Zen.getPage(spaceKey, ".zen.blog.master");
    }

    public static Page getDefaultMaster(String spaceKey) {
        return Zen.getPage(spaceKey, ".zen.master");
    }

    protected static ZenSectionCache getZenSectionCache() {
        if (zenSectionCache == null) {
            zenSectionCache = new ZenSectionCache();
        }
        return zenSectionCache;
    }

    /**
     * The dark-feature calls do not use the page, so they can run before setConfluencePage.
     */
    protected ZenSection(AbstractPage page) {
        disableAjaxSave();
        disableWrapMacro();
        setConfluencePage(page);
    }

    /**
     * ensureZenSections may replace the given id with that of a newly created wrapping section.
     * The clone is edited so that the untouched original can still be matched by replaceMacro.
     * Every design setting is written, blanks are then removed from the parameter map, and
     * cleanUpZenSections may finally unwrap the section again.
     */
    public void applyDesignSettings(String sectionId, SectionDesignSettings settings) throws Exception {
        sectionId = ensureZenSections(sectionId);
        MacroDefinition macro = sectionMacroById(sectionId);

        MacroDefinition updatedMacro = Zen.cloneMacro(macro);

        MacroParser.setParameter(updatedMacro, SECTION_NAME_PARAM_KEY, settings.getSectionName(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, SECTION_TITLE_PARAM_KEY, settings.getSectionTitle(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, SECTION_NO_PAGE_TITLE_KEY, settings.getNoPageTitle(), getConfluencePage());

        MacroParser.setParameter(updatedMacro, NO_BACKGROUND_PARAM_KEY, settings.getNoBackground(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, BACKGROUND_COLOR_PARAM_KEY, settings.getBackgroundColor(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, BACKGROUND_IMAGE_PARAM_KEY, settings.getBackgroundImage(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, BACKGROUND_POSITION_PARAM_KEY, settings.getBackgroundPosition(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, BACKGROUND_REPEAT_PARAM_KEY, settings.getBackgroundRepeat(), getConfluencePage());

        MacroParser.setParameter(updatedMacro, NO_BORDER_PARAM_KEY, settings.getNoBorder(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, CLASS_PARAM_KEY, settings.getClasses(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, CLEAR_PARAM_KEY, settings.getClear(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, FLOAT_PARAM_KEY, settings.getFloat(), getConfluencePage());

        MacroParser.setParameter(updatedMacro, HEIGHT_PARAM_KEY, settings.getHeight(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, WIDTH_PARAM_KEY, settings.getWidth(), getConfluencePage());

        MacroParser.setParameter(updatedMacro, MARGIN_PARAM_KEY, settings.getMargin(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, PADDING_PARAM_KEY, settings.getPadding(), getConfluencePage());
        MacroParser.setParameter(updatedMacro, POSITION_PARAM_KEY, settings.getPosition(), getConfluencePage());

        // Runs after all setters, so a setting left empty is first written and then filtered out
        // here.
        ZenMap.removeBlanks(updatedMacro.getParameters());

        Zen.replaceMacro(getConfluencePage(), macro, updatedMacro, null, false);
        cleanUpZenSections();
    }

    public int centerColumnZenSectionCount() throws XhtmlException {
        return centerColumnZenSectionMacros().size();
    }

    /**
     * A section counts as centre when its column parameter is neither left nor right, so both a
     * missing column and any other value qualify. Example: sections with column=left, no column,
     * and column=wide give two.
     */
    public List<MacroDefinition> centerColumnZenSectionMacros() throws XhtmlException {
        List<MacroDefinition> macros = new ArrayList<MacroDefinition>();

        for (MacroDefinition macro : Zen.extractMacros(getConfluencePage(), ZEN_SECTION_MACRO)) {
            if (!MacroParser.hasParameter(macro, COLUMN_PARAM_KEY, COLUMN_LEFT) &&
                !MacroParser.hasParameter(macro, COLUMN_PARAM_KEY, COLUMN_RIGHT)) {
                macros.add(macro);
            }
        }
        return macros;
    }

    /**
     * Acts only when the page has no zen-master macro and exactly one section. A section with more
     * than one parameter (plain or typed), such as an id plus a tab, is kept. An id-only section
     * is replaced by its body text, which undoes the wrap that ensureZenSections made.
     */
    public void cleanUpZenSections() throws Exception {
        if (!Zen.hasMacro(getConfluencePage(), ZEN_MASTER_MACRO) && (countZenSections() == 1)) {
            MacroDefinition macro = Zen.firstMacro(getConfluencePage(), ZEN_SECTION_MACRO);
            if (macro.getParameters().size() > 1) {
                return;
            }
            if (MacroParser.useTypedParameters() && macro.getTypedParameters().size() > 1) {
                return;
            }
            Zen.replaceMacro(getConfluencePage(), macro, macro.getBodyText(), null, false, true);
        }
    }

    public int countZenSections() throws XhtmlException {
        return countZenSections(null);
    }

    public int countZenSections(String paramName) throws XhtmlException {
        return countZenSections(paramName, null);
    }

    /**
     * Passes the name and value filter straight to Zen.extractMacros; the other two overloads pass
     * null for what they leave out.
     */
    public int countZenSections(String paramName, String paramValue) throws XhtmlException {
        return Zen.extractMacros(getConfluencePage(), ZEN_SECTION_MACRO, paramName, paramValue).size();
    }

    /**
     * The copy gets a fresh id so that sectionMacroById still finds the original, and it is
     * inserted directly after the original because before is false.
     */
    public String duplicateSection(String sectionId) throws Exception {
        sectionId = ensureZenSections(sectionId);
        String newSectionId = Zen.safeId();

        MacroDefinition macro = sectionMacroById(sectionId);
        MacroDefinition copy = Zen.cloneMacro(macro);
        MacroParser.setParameter(copy, ID_PARAM, newSectionId, getConfluencePage());

        Zen.insertMacro(getConfluencePage(), copy, macro, false);
        return newSectionId;
    }

    public String ensureZenSections() throws Exception {
        return ensureZenSections(null);
    }

    public String ensureZenSections(String sectionId) throws Exception {
        return ensureZenSections(sectionId, true);
    }

    /**
     * The draft flag chooses whether the draft body or the saved body is checked and wrapped. If
     * any section exists, the given id is returned unchanged, even when it is null. Otherwise the
     * whole body becomes one new section with a fresh id, which is returned. Callers reassign
     * their id from this result, so a null id becomes the id of the wrapping section.
     */
    public String ensureZenSections(String sectionId, boolean draft) throws Exception {
        if (Zen.containsMacro(getConfluencePage(), ZEN_SECTION_MACRO, draft)) {
            return sectionId;
        }
        // Wrap the whole page body in a single new zen-section
        MacroBody body = new RichTextMacroBody(Zen.getBodyAsString(getConfluencePage(), draft));
        sectionId = Zen.safeId();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(ID_PARAM, sectionId);

        MacroDefinition newSectionMacro = Zen.createMacroDefinition(ZEN_SECTION_MACRO);
        newSectionMacro.setBody(body);
        newSectionMacro.setParameters(parameters);

        // Saved with no version comment and without notifying watchers, as the draft or as the
        // page according to the flag.
        Zen.save(getConfluencePage(), Zen.macroAsStorage(getConfluencePage(), newSectionMacro), null, false, draft);
        return sectionId;
    }

    public AbstractPage getConfluencePage() {
        return confluencePage;
    }

    public String getDefaultMasterPageTitle() {
        return Zen.isPage(getConfluencePage()) ? ".zen.master" : ".zen.blog.master";
    }

    /**
     * A master page is its own master; the cast relies on that. An overriding page that names
     * another master title has that title looked up in its own space. When no title is named or no
     * such page is found, the method falls back to the space master.
     */
    public Page getMaster() throws XhtmlException {
        if (isMaster()) return (Page)getConfluencePage();

        String masterPageTitle = getZenPageSettings().getOtherMasterPageTitle();

        if (isOverridingSpaceMaster() && Zen.isSet(masterPageTitle)) {
            Page otherMaster = Zen.getPage(getSpace().getKey(), masterPageTitle);
            if (otherMaster != null) {
                return otherMaster;
            }
        }
        return getSpaceMaster();
    }

    /**
     * Blog posts use the blog master space and pages use the page master space, both taken from
     * ZenSpace.
     */
    public Space getMasterSpace() {
        return isBlog() ? getZenSpace().getBlogMasterSpace() : getZenSpace().getMasterSpace();
    }

    protected String getZenMasterVersion() {
        return zenMasterVersion;
    }

    public String getPageBody() {
        return Zen.getBodyAsString(getConfluencePage());
    }

    public Space getSpace() {
        return Zen.getSpace(getConfluencePage());
    }

    /**
     * Returns null when there is no master space. Otherwise it looks up the default title there;
     * for example, a blog post looks for ".zen.blog.master" in the blog master space.
     */
    public Page getSpaceMaster() {
        return getMasterSpace() == null ? null : Zen.getPage(getMasterSpace().getKey(), getDefaultMasterPageTitle());
    }

    /**
     * synchronized keeps zenMasterSettings and zenMasterVersion consistent with each other.
     * Outside performance mode the settings are read once and kept for the life of the instance,
     * even if the master changes later.
     */
    public synchronized ZenPageSettings getZenMasterSettings() throws XhtmlException {
        AbstractPage master = getMaster();

        if (Zen.isPerformanceOptimized()) {
            // Re-read the master settings whenever the master page version changes
            String masterVersion = ZenSectionCache.getKey(master);
            // Objects.equals also treats two null keys as equal, so a master without a key is read
            // only once.
            if ((zenMasterSettings == null) || !Objects.equals(getZenMasterVersion(), masterVersion)) {
                setZenMasterVersion(masterVersion);
                zenMasterSettings = readZenMacroSettings(master);
            }
            return zenMasterSettings;
        }
        if (zenMasterSettings == null) {
            zenMasterSettings = readZenMacroSettings(master);
        }
        return zenMasterSettings;
    }

    public ZenPage getZenPage() {
        if (zenPage == null) {
            zenPage = ZenPage.get(getConfluencePage());
        }
        return zenPage;
    }

    /**
     * Read once per instance; later edits to the page body are not reflected until a new instance
     * is made.
     */
    public ZenPageSettings getZenPageSettings() throws XhtmlException {
        if (zenPageSettings == null) {
            zenPageSettings = readZenMacroSettings(getConfluencePage());
        }
        return zenPageSettings;
    }

    public ZenSpace getZenSpace() {
        return ZenSpace.get(getSpace());
    }

    public boolean hasConfluencePage() {
        return getConfluencePage() != null;
    }

    /**
     * Checks the page that supplies layout (masterFor), which is not necessarily this page.
     */
    public boolean hasLeftColumnContents() throws XhtmlException {
        return Zen.hasMacro(masterFor(), ZEN_SECTION_MACRO, COLUMN_PARAM_KEY, COLUMN_LEFT);
    }

    public boolean hasRightColumnContents() throws XhtmlException {
        return Zen.hasMacro(masterFor(), ZEN_SECTION_MACRO, COLUMN_PARAM_KEY, COLUMN_RIGHT);
    }

    public boolean hasZenMasterMacro() throws XhtmlException {
        return getZenPageSettings().getHasZenMasterMacro();
    }

    public boolean hasZenSectionMacros() throws XhtmlException {
        return hasZenSectionMacros(null);
    }

    public boolean hasZenSectionMacros(String paramName) throws XhtmlException {
        return hasZenSectionMacros(paramName, null);
    }

    public boolean hasZenSectionMacros(String paramName, String paramValue) throws XhtmlException {
        if (Zen.isProfilingOn()) {
            Zen.log("looking for section macros on " + getConfluencePage());
        }
        return Zen.hasMacro(getConfluencePage(), ZEN_SECTION_MACRO, paramName, paramValue);
    }

    /**
     * The new section is empty, has a fresh id, and copies the existing section's column so it
     * lands in the same column. A tab is added only when one is given, and the before flag places
     * the section ahead of or after the existing one.
     */
    public String insertSection(String sectionId, boolean before, String tab) throws Exception {
        sectionId = ensureZenSections(sectionId);
        String newSectionId = Zen.safeId();

        MacroDefinition existingMacro = sectionMacroById(sectionId);

        MacroDefinition newMacro = Zen.createMacroDefinition(ZEN_SECTION_MACRO);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(ID_PARAM, newSectionId);

        String column = MacroParser.getStringParameter(existingMacro, COLUMN_PARAM_KEY);
        if (Zen.isSet(column)) {
            parameters.put(COLUMN_PARAM_KEY, column);
        }
        if (Zen.isSet(tab)) {
            parameters.put(TAB_PARAM_KEY, tab);
        }
        MacroParser.setParameters(newMacro, parameters, getConfluencePage());

        newMacro.setBody(new RichTextMacroBody(""));
        Zen.insertMacro(getConfluencePage(), newMacro, existingMacro, before);
        return newSectionId;
    }

    /**
     * Titles of the layout pages are compared ignoring case; isSpaceLayout combines the four
     * checks.
     */
    public boolean isAdminNoticePage() {
        return hasConfluencePage() && getConfluencePage().getTitle().equalsIgnoreCase(".zen.admin.notice");
    }

    public boolean isBlog() {
        return Zen.isBlog(getConfluencePage());
    }

    public boolean isFooterPage() {
        return hasConfluencePage() && getConfluencePage().getTitle().equalsIgnoreCase(".zen.footer");
    }

    public boolean isHeaderPage() {
        return hasConfluencePage() && getConfluencePage().getTitle().equalsIgnoreCase(".zen.header");
    }

    /**
     * The prefix test is case-sensitive. Titles starting with ".zen.." are space content, not
     * masters. Example: ".zen.master" is a master and ".zen..intro" is not.
     */
    public boolean isMaster() {
        return hasConfluencePage() && Zen.isSet(getConfluencePage().getTitle()) &&
               getConfluencePage().getTitle().startsWith(".zen.") &&
               !isSpaceContent();
    }

    public boolean isMenuPage() {
        return hasConfluencePage() && getConfluencePage().getTitle().equalsIgnoreCase(".zen.menu");
    }

    /**
     * Overriding means the page has a zen-master macro and its settings carry a "master"
     * parameter.
     */
    public boolean isOverridingSpaceMaster() throws XhtmlException {
        return hasZenMasterMacro() && getZenPageSettings().hasParameter("master");
    }

    /**
     * Own master means the page overrides the space master without naming another page, so its own
     * sections supply the layout.
     */
    public boolean isOwnMaster() throws XhtmlException {
        return isOverridingSpaceMaster() && !isUsingOtherPageAsMaster();
    }

    public boolean isSpaceContent() {
        return hasConfluencePage() && getConfluencePage().getTitle().startsWith(".zen..");
    }

    public boolean isSpaceLayout() {
        return isAdminNoticePage() || isFooterPage() || isHeaderPage() || isMenuPage();
    }

    public boolean isSpaceMasterAvailable() throws XhtmlException {
        return getSpaceMaster() != null;
    }

    public boolean isUsingOtherPageAsMaster() throws XhtmlException {
        return getZenPageSettings().isUsingOtherPageAsMaster();
    }

    /**
     * When the flag is set, the published version's body is checked instead of the current page;
     * with no published version the result is false.
     */
    public boolean hasZenSections(boolean isViewingComalaPublicVersion) throws XhtmlException {
        if (isViewingComalaPublicVersion) {
            ContentEntityObject liveVersion = Zen.getDraftHandler(getConfluencePage()).getPublishedVersion(getConfluencePage());

            return (liveVersion != null) && !Zen.extractMacrosFromStorageFormat(getConfluencePage(),
                        Zen.getBodyAsString(liveVersion), ZEN_SECTION_MACRO).isEmpty();
        }
        return hasZenSectionMacros();
    }

    /**
     * Returns this page when it is its own master, otherwise the resolved master, which is null
     * when the space has no master page.
     */
    public AbstractPage masterFor() throws XhtmlException {
        return isOwnMaster() ? getConfluencePage() : getMaster();
    }

    /**
     * The original is removed before the anchor is looked up, so the anchor can never be the moved
     * section itself. Empty column or tab arguments remove those parameters from the clone.
     * Fallback anchors are chosen in this order. For the left column: after the last left section,
     * else after the last centre section, else before the first right section. For any other set
     * column: after the last section. With no column: after the last centre section, else before
     * the first section.
     */
    public void moveSection(String sectionId, String column, String relativeToSectionId, String tab, boolean before) throws Exception {
        sectionId = ensureZenSections(sectionId);

        MacroDefinition existingMacro = sectionMacroById(sectionId);
        // An unknown id ends the call after ensureZenSections, with nothing removed.
        if (existingMacro == null) {
            return;
        }
        MacroDefinition moving = Zen.cloneMacro(existingMacro);

        Zen.removeMacro(getConfluencePage(), existingMacro);

        if (Zen.isSet(column)) {
            MacroParser.setParameter(moving, COLUMN_PARAM_KEY, column, getConfluencePage());
        } else {
            MacroParser.removeParameter(moving, COLUMN_PARAM_KEY);
        }
        if (Zen.isSet(tab)) {
            MacroParser.setParameter(moving, TAB_PARAM_KEY, tab, getConfluencePage());
        } else {
            MacroParser.removeParameter(moving, TAB_PARAM_KEY);
        }
        MacroDefinition relativeTo = null;

        if (Zen.isSet(relativeToSectionId)) {
            relativeTo = sectionMacroById(relativeToSectionId);
        }

        // No explicit anchor: pick a sensible neighbour for the target column
        if (relativeTo == null) {
            before = false;

            if (Zen.isSet(column)) {
                if (COLUMN_LEFT.equals(column)) {
                    relativeTo = Zen.lastMacro(getConfluencePage(), ZEN_SECTION_MACRO, COLUMN_PARAM_KEY, COLUMN_LEFT);

                    if (relativeTo == null) {
                        // Each match overwrites relativeTo, so the last section with no column
                        // wins.
                        for (MacroDefinition macro : Zen.extractMacros(getConfluencePage(), ZEN_SECTION_MACRO)) {
                            if (!Zen.isSet(MacroParser.getStringParameter(macro, COLUMN_PARAM_KEY))) {
                                relativeTo = macro;
                            }
                        }
                    }
                    if (relativeTo == null) {
                        before = true;
                        relativeTo = Zen.firstMacro(getConfluencePage(), ZEN_SECTION_MACRO, COLUMN_PARAM_KEY, COLUMN_RIGHT);
                    }
                } else {
                    relativeTo = Zen.lastMacro(getConfluencePage(), ZEN_SECTION_MACRO);
                }
            } else {
                for (MacroDefinition macro : Zen.extractMacros(getConfluencePage(), ZEN_SECTION_MACRO)) {
                    if (!Zen.isSet(MacroParser.getStringParameter(macro, COLUMN_PARAM_KEY))) {
                        relativeTo = macro;
                    }
                }
                if (relativeTo == null) {
                    before = true;
                    relativeTo = Zen.firstMacro(getConfluencePage(), ZEN_SECTION_MACRO);
                }
            }
        }

        if (relativeTo != null) {
            Zen.insertMacro(getConfluencePage(), moving, relativeTo, before);
        } else {
            // No zen-section is left to anchor on once the moved one is removed, so the section is
            // written in front of the remaining body of the draft and saved as a draft.
            Zen.createDraft(getConfluencePage(), Zen.macroAsStorage(getConfluencePage(), moving) + Zen.getBodyAsString(getConfluencePage(), true), null, false);
        }
    }

    /**
     * Returns the first section whose section-name parameter equals the name;
     * namedZenSectionContent turns a missing match into an empty string.
     */
    public MacroDefinition namedZenSection(String sectionName) throws XhtmlException {
        return Zen.firstMacro(getConfluencePage(), ZEN_SECTION_MACRO, SECTION_NAME_PARAM_KEY, sectionName);
    }

    public String namedZenSectionContent(String sectionName) throws XhtmlException {
        MacroDefinition sectionMacro = namedZenSection(sectionName);
        return sectionMacro == null ? "" : sectionMacro.getBodyText();
    }

    /**
     * Settings come from the first zen-master macro only. Typed parameters and the storage version
     * are included only when MacroParser.useTypedParameters is on. A page without the macro, or
     * one whose macros fail to parse, gets settings built from null parameters and false.
     */
    protected ZenPageSettings readZenMacroSettings(AbstractPage page) {
        try {
            if (Zen.isProfilingOn()) {
                Zen.log("Looking for the zen-master on " + page);
            }
            MacroDefinition macro = Zen.firstMacro(page, ZEN_MASTER_MACRO);

            if (macro == null) {
                return new ZenPageSettings(null, false);
            }
            return MacroParser.useTypedParameters() ?
                        new ZenPageSettings(macro.getParameters(), macro.getTypedParameters(), macro.getStorageVersion(), true) :
                        new ZenPageSettings(macro.getParameters(), true);
        } catch (XhtmlException ex) {
            Zen.logError("Failed to parse macros on page " + Zen.getSpaceKey(page) + ":" + page.getTitle(), ex);
        }
        return new ZenPageSettings(null, false);
    }

    /**
     * Unlike the other edits, this does not call ensureZenSections first; afterwards
     * cleanUpZenSections may unwrap the last remaining section.
     */
    public void removeSection(String sectionId) throws Exception {
        MacroDefinition macro = sectionMacroById(sectionId);
        Zen.removeMacro(getConfluencePage(), macro);
        cleanUpZenSections();
    }

    /**
     * Takes the sections of the given column from masterFor and marks each force-render, and also
     * from-master when it comes from another page. These parameters are set on the extracted
     * definitions. The storage forms are joined and converted to view once, with each stage timed.
     */
    public String renderColumn(String column, boolean useDraft) throws Exception {
        Calendar start = Zen.startTimestamp("Rendering storage format: " + column);
        StringBuilder builder = new StringBuilder();

        for (MacroDefinition macro : Zen.extractMacros(masterFor(), ZEN_SECTION_MACRO, COLUMN_PARAM_KEY, column, useDraft)) {
            MacroParser.setParameter(macro, "force-render", "true", getConfluencePage());

            if (masterFor() != getConfluencePage()) {
                MacroParser.setParameter(macro, "from-master", "from-master", getConfluencePage());
            }
            builder.append(Zen.macroToStorageFormat(macro, getConfluencePage()));
        }
        Zen.stopTimestamp("Rendering storage format: " + column, start);
        start = Zen.startTimestamp("Rendering screen view: " + column);
        String rendered = Zen.storageFormatToView(builder.toString(), getConfluencePage());
        Zen.stopTimestamp("Rendering screen view: " + column, start);
        return rendered;
    }

    /**
     * Returns an empty string unless a separate master exists. Only master sections with the given
     * position and no column are used; each is marked from-master and rendered on its own.
     */
    public String renderMainColumnExtras(String position, boolean useDraft) throws Exception {
        AbstractPage master = masterFor();

        if ((master == null) || (master == getConfluencePage())) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        for (MacroDefinition macro : Zen.extractMacros(masterFor(), ZEN_SECTION_MACRO, POSITION_PARAM_KEY, position)) {
            if (!Zen.isSet(MacroParser.getStringParameter(macro, COLUMN_PARAM_KEY))) {
                MacroParser.setParameter(macro, "from-master", "from-master", getConfluencePage());
                builder.append(Zen.render(macro, getConfluencePage()));
            }
        }
        return builder.toString();
    }

    /**
     * Copies the cached page settings parameters. An existing zen-master macro is cloned with
     * these parameters and the original removed; otherwise a new macro is created. The macro is
     * then inserted after the last section, which is why ensureZenSections must run first so that
     * such a section exists.
     */
    public void saveZenMasterSettingsToDraft() throws Exception {
        Map parameters = new HashMap(getZenPageSettings().getParameters());

        MacroDefinition existingZenMacro = Zen.firstMacro(getConfluencePage(), ZEN_MASTER_MACRO);
        MacroDefinition zenMacro;

        if (existingZenMacro != null) {
            zenMacro = Zen.cloneMacro(existingZenMacro);

            MacroParser.setParameters(zenMacro, parameters, getConfluencePage());
            Zen.removeMacro(getConfluencePage(), existingZenMacro);
        } else {
            zenMacro = Zen.createMacroDefinition(ZEN_MASTER_MACRO);
            zenMacro.setParameters(parameters);
        }
        ensureZenSections();
        Zen.insertMacro(getConfluencePage(), zenMacro, Zen.lastMacro(getConfluencePage(), ZEN_SECTION_MACRO), false);
        cleanUpZenSections();
    }

    /**
     * A page with no sections returns its whole body (its draft's when there is one). A page with
     * sections returns null when the id is not found.
     */
    public String sectionContent(String sectionId) throws XhtmlException {
        if (!hasZenSectionMacros()) {
            return Zen.getBodyAsString(getConfluencePage(), true);
        }
        return sectionContent(sectionMacroById(sectionId));
    }

    /**
     * A null macro gives null, which is how an unknown id surfaces from the overload above.
     */
    public String sectionContent(MacroDefinition sectionMacro) throws XhtmlException {
        return sectionMacro == null ? null : sectionMacro.getBodyText();
    }

    public String sectionId(MacroDefinition macro) {
        return MacroParser.getStringParameter(macro, ID_PARAM);
    }

    /**
     * Returns the first zen-section whose id parameter equals the given id.
     */
    public MacroDefinition sectionMacroById(String sectionId) throws XhtmlException {
        return Zen.firstMacro(getConfluencePage(), ZEN_SECTION_MACRO, ID_PARAM, sectionId);
    }

    /**
     * This and the setters below change only the cached page settings;
     * saveZenMasterSettingsToDraft later copies those parameters into the page.
     */
    public void setCanvasWidth(int width) throws XhtmlException {
        getZenPageSettings().setCanvasWidth(width);
    }

    public void setColumnWidthLeft(float width) throws XhtmlException {
        getZenPageSettings().setColumnWidthLeft(width);
    }

    public void setColumnWidthRight(float width) throws XhtmlException {
        getZenPageSettings().setColumnWidthRight(width);
    }

    protected void setConfluencePage(AbstractPage confluencePage) {
        this.confluencePage = confluencePage;
    }

    public void setMaster(String pageTitle) throws XhtmlException {
        getZenPageSettings().setMasterPageTitle(pageTitle);
    }

    /**
     * Stores the literal "own-master" as the master page title.
     */
    public void setOwnMaster() throws XhtmlException {
        setMaster("own-master");
    }

    public void setShowBreadcrumbs(boolean showBreadcrumbs) throws XhtmlException {
        getZenPageSettings().setShowBreadcrumbs(showBreadcrumbs);
    }

    public void setShowComments(boolean showComments) throws XhtmlException {
        getZenPageSettings().setShowComments(showComments);
    }

    public void setShowLabels(boolean showLabels) throws XhtmlException {
        getZenPageSettings().setShowLabels(showLabels);
    }

    public void setShowMetadata(boolean showMetadata) throws XhtmlException {
        getZenPageSettings().setShowMetadata(showMetadata);
    }

    public void setShowPageTitle(boolean showPageTitle) throws XhtmlException {
        getZenPageSettings().setShowPageTitle(showPageTitle);
    }

    protected void setZenMasterVersion(String zenMasterVersion) {
        this.zenMasterVersion = zenMasterVersion;
    }

    /**
     * Read from this page's own settings, not from the master's.
     */
    public boolean shouldShowBreadcrumbs() throws XhtmlException {
        return getZenPageSettings().getShowBreadcrumbs();
    }

    public boolean shouldShowComments() throws XhtmlException {
        return getZenPageSettings().getShowComments();
    }

    public boolean shouldShowLabels() throws XhtmlException {
        return getZenPageSettings().getShowLabels();
    }

    public boolean shouldShowMetadata() throws XhtmlException {
        return getZenPageSettings().getShowMetadata();
    }

    public boolean shouldShowPageTitle() throws XhtmlException {
        return getZenPageSettings().getShowPageTitle();
    }

    /**
     * A section with a tab value loses it; one without a tab gets a new unique value from
     * Zen.safeId. The change is written back like applyDesignSettings, and cleanUpZenSections then
     * runs.
     */
    public void toggleTab(String sectionId) throws Exception {
        sectionId = ensureZenSections(sectionId);
        MacroDefinition macro = sectionMacroById(sectionId);
        MacroDefinition updatedMacro = Zen.cloneMacro(macro);

        if (Zen.isSet(MacroParser.getStringParameter(updatedMacro, TAB_PARAM_KEY))) {
            MacroParser.removeParameter(updatedMacro, TAB_PARAM_KEY);
        } else {
            MacroParser.setParameter(updatedMacro, TAB_PARAM_KEY, Zen.safeId(), getConfluencePage());
        }
        Zen.replaceMacro(getConfluencePage(), macro, updatedMacro, null, false);
        cleanUpZenSections();
    }

    /**
     * Defaults to saving the change as a draft.
     */
    public void updateSection(String sectionId, String newSectionXhtml, String versionComment, boolean notifyWatchers) throws Exception {
        updateSection(sectionId, newSectionXhtml, versionComment, notifyWatchers, true);
    }

    /**
     * Replaces the section's body and saves the result as the draft (draft set) or as the page's
     * next version.
     */
    public void updateSection(String sectionId, String newSectionXhtml, String versionComment, boolean notifyWatchers, boolean draft) throws Exception {
        // Without sections the new XHTML replaces the whole page body.
        if (!hasZenSectionMacros()) {
            // Passes the version comment, watcher flag and draft flag straight through to the
            // save.
            Zen.save(getConfluencePage(), newSectionXhtml, versionComment, notifyWatchers, draft);
            return;
        }
        MacroDefinition macro = sectionMacroById(sectionId);
        MacroDefinition updatedMacro = Zen.cloneMacro(macro);
        updatedMacro.setBody(new RichTextMacroBody(newSectionXhtml));

        // The original macro is the match target; its replacement is the storage form of the clone
        // that carries the new body.
        Zen.replaceMacro(getConfluencePage(), macro, Zen.macroAsStorage(getConfluencePage(), updatedMacro), versionComment, notifyWatchers, draft);
    }
    /**
     * Site dark-feature keys that the two methods below try to enable for the whole site.
     */
    protected static final String DISABLE_AJAX_SAVE = "editor.ajax.save.disable";

    protected static final String DISABLE_WRAP_MACRO = "confluence.wrap.macro.disable";

    /**
     * Acts only on Confluence 5.10 or later and only when the current user is a Confluence
     * administrator. Failures are logged as warnings and not thrown, so building a ZenSection does
     * not fail because of them.
     */
    public void disableAjaxSave() {
        if (!Zen.isConfluenceVersionAtLeast("5.10") || !Zen.isConfluenceAdministrator()) {
            return;
        }
        try {
            Zen.getDarkFeaturesManager().enableSiteFeature(DISABLE_AJAX_SAVE);
        } catch (Exception ex) {
            Zen.logWarning("Unable to disable dark feature: " + DISABLE_AJAX_SAVE + ". This will cause severe editing problems with Theme Press.");
        }
    }

    /**
     * Same pattern as disableAjaxSave, but with a threshold of 5.9.5 and the wrap-macro feature
     * key.
     */
    public void disableWrapMacro() {
        if (!Zen.isConfluenceVersionAtLeast("5.9.5") || !Zen.isConfluenceAdministrator()) {
            return;
        }
        try {
            Zen.getDarkFeaturesManager().enableSiteFeature(DISABLE_WRAP_MACRO);
        } catch (Exception ex) {
            Zen.logWarning("Unable to disable dark feature: " + DISABLE_WRAP_MACRO + ". This will cause severe drawing problems with Theme Press.");
        }
    }
}
