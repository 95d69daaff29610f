/*
 * Handles short blog paths blog-spaceKey, or a bare blog- for the site home space, and sends them
 * to the Zen blog view action. handles accepts a path only when the derived space is a Zen space.
 * getPath looks for the previous blog post before the current instant and passes its id. When no
 * post is found, it passes the space home page id instead, along with the space key and the
 * current year and month.
 */
package com.alvolor.servlet;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.servlet.simpledisplay.ConvertedPath;
import com.atlassian.confluence.servlet.simpledisplay.PathConverter;
import com.alvolor.core.Zen;

import java.util.Calendar;

public class SimpleBlogPathConverter implements PathConverter {
    protected static final String NEW_PATH = "/zen/blog/viewblogs.action";
    protected static final String SHORT_BLOG_PATH_PREFIX = "blog-";

    protected class PathBits {
        protected String spaceKey;

        public PathBits(String path) {
            // A path exactly as long as the prefix carries no key. For example, blog- gives the
            // site home space key, while blog-DOC gives DOC.
            spaceKey = (path.length() == SHORT_BLOG_PATH_PREFIX.length()) ? Zen.getSiteHomeSpaceKey() : path.substring(SHORT_BLOG_PATH_PREFIX.length());
        }

        public String getSpaceKey() {
            return spaceKey;
        }
    }

    /**
     * blog-$spacekey, or blog- for the site home space
     */
    public boolean handles(String pathString) {
        // check prefix
        if (!pathString.startsWith(SHORT_BLOG_PATH_PREFIX)) return false;

        // parse path
        PathBits path = new PathBits(pathString);

        // check if we are serving Zen the space
        return Zen.isZen(path.getSpaceKey());
    }

    public ConvertedPath getPath(String pathString) {
        // parse path
        PathBits path = new PathBits(pathString);

        // find previous blogpost
        BlogPost blogpost = Zen.findPreviousBlogPost(path.getSpaceKey(), getPeriodEnd(path).getTime());

        // return result
        ConvertedPath convertedPath = new ConvertedPath(NEW_PATH);
        // Falls back to the space home page id when no blog post is found before the period end.
        convertedPath.addParameter("pageId", blogpost != null ? blogpost.getIdAsString() : Zen.getSpace(path.getSpaceKey()).getHomePage().getIdAsString());
        convertedPath.addParameter("spaceKey", path.getSpaceKey());
        // Year and month come from Zen.getYear and Zen.getMonth, because this path carries no
        // date.
        convertedPath.addParameter("year", String.valueOf(Zen.getYear()));
        convertedPath.addParameter("month", String.valueOf(Zen.getMonth()));
        return convertedPath;
    }

    /**
     * Returns the first day of the current month; the path argument is never read.
     */
    public Calendar getPeriodStart(PathBits path) {
        // return start of period
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.set takes the same 0-based month, so no shift is needed here.
        int month = calendar.get(Calendar.MONTH); // 0-11
        // Clearing after reading year and month zeroes the time fields, so the result falls at
        // midnight.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar;
    }

    /**
     * The period ends at the current instant, so getPath searches back from now.
     */
    public Calendar getPeriodEnd(PathBits path) {
        // end of period is now
        return Calendar.getInstance();
    }
}
