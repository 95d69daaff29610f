package com.alvolor.servlet;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.servlet.simpledisplay.ConvertedPath;
import com.atlassian.confluence.servlet.simpledisplay.PathConverter;
import com.alvolor.core.Zen;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Maps date-style blog paths such as DOC/2011/5/14 onto the blog view action.
 */
public class BlogPathConverter implements PathConverter {
    protected static final String NEW_PATH = "/zen/blog/viewblogs.action";

    protected class PathBits {
        protected String spaceKey;
        protected int year;
        protected int month;
        protected int day;

        /**
         * Fields after a missing or non-numeric token keep their default of 0, so "DOC/2011/5"
         * gives day 0.
         */
        public PathBits(String path) {
            try {
                StringTokenizer st = new StringTokenizer(path, "/");
                setSpaceKey(st.nextToken());
                setYear(Integer.parseInt(st.nextToken()));
                setMonth(Integer.parseInt(st.nextToken()));
                setDay(Integer.parseInt(st.nextToken()));
            } catch (Exception ex) {
                // missing or non-numeric parts leave the remaining fields unset
            }
        }

        public String getSpaceKey() {
            return spaceKey;
        }

        public void setSpaceKey(String spaceKey) {
            this.spaceKey = spaceKey;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }
    }

    /**
     * Date (year, month, day)
     */
    public boolean handles(String pathString) {
        // check for 3 or  4 tokens of path pathString: spaceKey / year / month [ / day ]
        StringTokenizer st = new StringTokenizer(pathString, "/");
        // Three tokens means a whole month, four a single day; anything else is left to other
        // converters.
        if (st.countTokens() < 3 || st.countTokens() > 4) return false;

        // parse path
        PathBits path = new PathBits(pathString);

        // check if we are serving Zen the space
        if (!Zen.isZen(path.getSpaceKey())) return false;

        // year not older than 1970
        if (path.getYear() < 1970) return false;

        // month is between 1 and 12
        if (path.getMonth() < 1 || path.getMonth() > 12) return false;

        // day not greater than 31
        if (path.getDay() > 31) return false;

        // we are serving Zen the space
        return Zen.isZen(path.getSpaceKey());
    }

    public ConvertedPath getPath(String pathString) {
        // parse path
        PathBits path = new PathBits(pathString);

        // find previous blogpost
        BlogPost blogpost = Zen.findPreviousBlogPost(path.getSpaceKey(), getPeriodEnd(path).getTime());

        // return result
        ConvertedPath convertedPath = new ConvertedPath(NEW_PATH);
        // Falls back to the space home page when no blog post exists on or before the end of the
        // period.
        convertedPath.addParameter("pageId", blogpost != null ? blogpost.getIdAsString() : Zen.getSpace(path.getSpaceKey()).getHomePage().getIdAsString());
        convertedPath.addParameter("spaceKey", path.getSpaceKey());
        convertedPath.addParameter("year", String.valueOf(path.getYear()));
        convertedPath.addParameter("month", String.valueOf(path.getMonth()));
        // A day of 0 is passed through unchanged for month-only paths.
        convertedPath.addParameter("day", String.valueOf(path.getDay()));
        return convertedPath;
    }

    public Calendar getPeriodStart(PathBits path) {
        // return start of period
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Math.max(1, day) is 1 for a month path and the day itself for a day path; month is
        // shifted down because Calendar months start at 0.
        calendar.set(path.getYear(), path.getMonth() - 1, Math.max(1, path.getDay()));
        return calendar;
    }

    public Calendar getPeriodEnd(PathBits path) {
        // return end of period
        return Zen.getPeriodEnd(path.getYear(), path.getMonth(), path.getDay());
    }
}
