/*
 * Reads, writes and deletes plugin settings in Confluence's Bandana key-value store, either
 * globally (a null space) or for one space. Every accessor resolves its scope through
 * getBandanaContext and reaches the store through Zen.getBandanaManager, so callers pass only a
 * space and a key. The whole Zen configuration is kept as one map under a per-space key from
 * getBandanaZenSettingsKey. saveZenConfiguration writes that map and resetZenConfiguration removes
 * it. The typed getters fall back to defaults when a key is absent.
 */
package com.alvolor.bandana;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the Zen configuration settings per global and space.
 * */
@SuppressWarnings("unchecked")
public class ZenBandanaManager {

    /**
     * Per-space keys are this root followed by a colon and the space key.
     */
    public static final String SPACE_SETTINGS_KEY_ROOT =
        "com.alvolor.configuration.space";
    public static final String GLOBAL_SETTINGS_KEY =
        "com.alvolor.configuration.global";

    public static void deleteEntry(Space aSpace, String aKey) {
        getBandanaManager().removeValue (getBandanaContext (aSpace), aKey);
    }

    /** Returns the raw map representing the Bandana store for the specific space */
    public static Map getBandanaContents(Space aSpace) {
        BandanaContext context = getBandanaContext(aSpace);
        Map contents = new HashMap();
        // Entries are copied into a new HashMap, so putting into the returned map does not write
        // to the store.
        for (String key : getBandanaManager().getKeys(context)) {
            contents.put(key, getBandanaManager().getValue(context, key));
        }
        return contents;
    }

    protected static ConfluenceBandanaContext getBandanaContext(
        Space aSpace) {
        // A null space selects the global context, so every method here treats null as global
        // scope.
        return (aSpace == null)
            ? ConfluenceBandanaContext.GLOBAL_CONTEXT
            : new ConfluenceBandanaContext (aSpace);
    }

    /** Internal access to the core bandana manager */
    protected static BandanaManager getBandanaManager() {
        return Zen.getBandanaManager();
    }

    /**
     * For space key DOC this yields com.alvolor.configuration.space:DOC, while a null space gives
     * the global key.
     */
    protected static String getBandanaZenSettingsKey(Space aSpace) {
        return (aSpace == null)
            ? GLOBAL_SETTINGS_KEY
            : SPACE_SETTINGS_KEY_ROOT + ":" + aSpace.getKey();
    }

    public static boolean getBooleanEntry(Space aSpace, String aKey) {
        return getBooleanEntry(aSpace, aKey, false);
    }

    public static boolean getBooleanEntry(
        Space aSpace, String aKey, boolean defaultValue) {
        Object entry = getBandanaManager().getValue (
            getBandanaContext (aSpace), aKey);
        // Absent keys give the default, stored Booleans are used directly, and strings are parsed
        // by BrandProperties.
        if (entry == null) {
            return defaultValue;
        }
        else if (entry instanceof Boolean) {
            return ((Boolean) entry).booleanValue();
        }
        else if (entry instanceof String) {
            return BrandProperties.booleanValue((String) entry);
        }
        else {
            // Any other stored type yields false, even when defaultValue is true.
            return false;
        }
    }

    public static String getEntry(Space aSpace, String aKey) {
        return getEntry(aSpace, aKey, null);
    }

    public static String getEntry(Space aSpace, String aKey, String defaultValue) {
        // The cast assumes a String is stored under the key, and any other stored type throws
        // ClassCastException here.
        String setting = (String)getBandanaManager().getValue(
            getBandanaContext(aSpace), aKey);
        return setting == null ? defaultValue : setting;
    }

    public static Object getObjectEntry(Space aSpace, String aKey) {
        return getBandanaManager().getValue(getBandanaContext(aSpace), aKey);
    }

    public static Map getEntryAsMap(Space aSpace, String aKey) {
        Object value = getObjectEntry(aSpace, aKey);
        // A non-map value comes back as null, the same as an absent key.
        return value instanceof Map ? (Map) value : null;
    }

    public static void resetZenConfiguration(Space aSpace) {
        deleteEntry(aSpace, ZenBandanaManager.getBandanaZenSettingsKey(aSpace));
    }

    public static void saveEntry(
        Space aSpace, String aKey, boolean aBoolean) {
        // The primitive is autoboxed to Boolean, which getBooleanEntry reads back directly.
        getBandanaManager().setValue (
            getBandanaContext (aSpace), aKey, aBoolean);
    }

    public static void saveEntry(
        Space aSpace, String aKey, Object aValue) {
        // A null value, or a string that Zen.isSet rejects, removes the key instead of being
        // stored, so later getters return their defaults.
        if ((aValue == null) ||
            ((aValue instanceof String) &&
            (! Zen.isSet((String) aValue)))) {
            deleteEntry(aSpace, aKey);
        }
        else {
            getBandanaManager().setValue(getBandanaContext(aSpace), aKey, aValue);
        }
    }

    /**
     * Passing a null map deletes the configuration key through saveEntry.
     */
    public static void saveZenConfiguration(
        Map aMap, Space aSpace) {
        // The whole configuration map is stored under a single key
        saveEntry(
            aSpace,
            ZenBandanaManager.getBandanaZenSettingsKey(aSpace),
            aMap);
    }
}
