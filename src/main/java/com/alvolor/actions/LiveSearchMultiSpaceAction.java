/*
 * Runs a quick site search restricted to one or more spaces and keeps up to ten results for the
 * view. The search builder and manager arrive through their setters before execute runs. execute
 * splits where into space keys, builds the query, searches, and returns SUCCESS, ERROR or
 * "invalidsearchresult" depending on the outcome.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.alvolor.util.ZenString;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Live search across multiple spaces.
 */
public class LiveSearchMultiSpaceAction extends ConfluenceActionSupport {
    private static final Logger log = LoggerFactory.getLogger(LiveSearchMultiSpaceAction.class);
    /**
     * Result name returned when the search rejects the query with IllegalArgumentException.
     */
    private static final String ACTION_RESULT_INVALID_SEARCH_RESULT = "invalidsearchresult";
    /**
     * Result count passed to buildSiteSearch, starting at offset 0.
     */
    private static final int MAX_RESULTS = 10;

    private String liveSearchId;
    private String queryString;
    private String where;
    private List<SearchResult> results;
    /**
     * Injected through setPredefinedSearchBuilder; together with searchManager it is needed
     * whenever execute receives a non-blank query.
     */
    private PredefinedSearchBuilder predefinedSearchBuilder;
    private SearchManager searchManager;

    public LiveSearchMultiSpaceAction() {
    }

    public String getLiveSearchId() {
        return liveSearchId;
    }

    public void setLiveSearchId(String liveSearchId) {
        this.liveSearchId = liveSearchId;
    }

    public String getQueryString() {
      return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public List<SearchResult> getResults() {
        return results;
    }

    public String execute() throws Exception {
        // A blank or null query returns SUCCESS with results still null, so the view must cope
        // with having no list.
        if (StringUtils.isBlank(queryString)) return SUCCESS;

        SearchQueryParameters params = new SearchQueryParameters(queryString);

        // the where parameter can be a comma or space separated list of
        // space keys, in which case search across them all
        List<String> spaceKeys = ZenString.splitCommaOrSpaceSeparated(getWhere());

        // Duplicate keys from the where list collapse into one entry in the set.
        params.setSpaceKeys(new HashSet<String>(spaceKeys));
        ISearch search = predefinedSearchBuilder.buildSiteSearch(params, 0, MAX_RESULTS);

        try {
            SearchResults searchResults = searchManager.search(search);
            // A null result set is logged as a warning and reported as ERROR.
            if (searchResults == null) {
                log.warn("Failure executing search for term " + queryString);
                return ERROR;
            }
            results = searchResults.getAll();
            return SUCCESS;
        } catch (IllegalArgumentException iae) {
            // An invalid query is only a debug-level event and maps to its own result name.
            log.debug("Invalid search query provided: " + queryString, iae);
            return ACTION_RESULT_INVALID_SEARCH_RESULT;
        }
    }

    public void setPredefinedSearchBuilder(PredefinedSearchBuilder predefinedSearchBuilder) {
        this.predefinedSearchBuilder = predefinedSearchBuilder;
    }

    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }
}
