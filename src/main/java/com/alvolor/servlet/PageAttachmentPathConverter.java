/*
 * Maps short paths of the form attachment/spaceKey/pageTitle/fileName to the standard attachment
 * download path. handles checks the prefix and token count, parses the path with PathBits, and
 * accepts it only when both the page and its attachment are found. getPath parses the same string
 * again and builds /download/attachments/pageId/fileName. Each method parses independently, so no
 * state is shared between calls.
 */
package com.alvolor.servlet;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.servlet.simpledisplay.ConvertedPath;
import com.atlassian.confluence.servlet.simpledisplay.PathConverter;
import com.atlassian.confluence.util.GeneralUtil;
import com.alvolor.core.Zen;

import java.util.StringTokenizer;

public class PageAttachmentPathConverter implements PathConverter {
    protected static final String PATH_PREFIX = "attachment/";
    protected static final String NEW_PATH = "/download/attachments/";

    /**
     * Splits the path on slashes, skips the prefix token, and URL-decodes the title and file name.
     * A parse failure is logged and leaves the later fields null.
     */
    protected class PathBits {
        protected String spaceKey;
        protected String pageTitle;
        protected String attachmentName;

        public PathBits(String path) {
            try {
                StringTokenizer st = new StringTokenizer(path, "/");
                // Discards the first token, which handles has already checked is the prefix.
                st.nextToken();
                setSpaceKey(st.nextToken());
                setPageTitle(st.nextToken());
                setAttachmentName(st.nextToken());
            } catch (Exception ex) {
                Zen.logError("Failed to parse attachment path.", ex);
            }
        }

        public String getSpaceKey() {
            return spaceKey;
        }

        public void setSpaceKey(String spaceKey) {
            this.spaceKey = spaceKey;
        }

        public String getPageTitle() {
            return pageTitle;
        }

        public void setPageTitle(String pageTitle) {
            pageTitle = GeneralUtil.urlDecode(pageTitle);
            // After URL decoding, the placeholders are turned back into real slashes, because a
            // literal slash in a title would split the path into extra tokens. For example,
            // A&forwardslash;B becomes A/B, and &backwardslash; becomes a single backslash.
            pageTitle = pageTitle.replaceAll("&forwardslash;", "/").replaceAll("&backwardslash;", "\\\\");
            this.pageTitle = pageTitle;
        }

        public String getAttachmentName() {
            return attachmentName;
        }

        public void setAttachmentName(String attachmentName) {
            this.attachmentName = GeneralUtil.urlDecode(attachmentName);
        }
    }

    /**
     * attachment/$spacekey/$pagetitle/$filename
     */
    public boolean handles(String pathString) {
        // check prefix
        if (!pathString.startsWith(PATH_PREFIX)) return false;

        // check for 4 tokens of path pathString: attachment / spaceKey / page title / attachment name
        StringTokenizer st = new StringTokenizer(pathString, "/");
        // StringTokenizer yields no empty tokens, so attachment//KEY/Page/file.txt still counts as
        // 4 tokens.
        if (st.countTokens() != 4) return false;

        // parse path
        PathBits path = new PathBits(pathString);

        // check if page exists
        Page page = Zen.getPage(path.getSpaceKey(), path.getPageTitle());
        // No matching page means this converter declines the path.
        if (page == null) return false;

        // check if attachment exists
        if (Zen.getAttachment(page, path.getAttachmentName()) == null) return false;

        // page and attachment exist
        return true;
    }

    /**
     * Expects a path that handles has accepted, so the repeated page lookup should find the same
     * page.
     */
    public ConvertedPath getPath(String pathString) {
        // parse path
        PathBits path = new PathBits(pathString);

        // find page
        Page page = Zen.getPage(path.getSpaceKey(), path.getPageTitle());

        // return result
        return new ConvertedPath(NEW_PATH + page.getIdAsString() + "/" + path.getAttachmentName());
    }
}
