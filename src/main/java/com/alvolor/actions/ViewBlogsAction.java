package com.alvolor.actions;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.BlogPostsCalendar;
import com.atlassian.confluence.pages.actions.ViewPageAction;
import com.atlassian.confluence.spaces.Space;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenList;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements Zen blog posts action (similar to "/display/SPACEKEY") but with 5
 * post limit and next/previous page support.
 *
 * @see Zen
 */
public class ViewBlogsAction extends ViewPageAction {

    /**
     * Size of one page of posts; both the post list and the newer-page walk step this many posts.
     */
    public static final int POSTS_PER_PAGE = 5;

    // --------------------------------------------------------------- Protected

    protected String spaceKey;
    /**
     * Month is 1-based here (January = 1); the calendar code subtracts one for java.util.Calendar.
     */
    protected int year;
    protected int month;
    protected int day;

    protected ZenList posts;
    protected boolean noBlogPosts;
    protected BlogPostsCalendar calendar;
    protected BlogPost olderPagePost;
    protected BlogPost newerPagePost;

    // ------------------------------------------------------ Velocity Functions

    public BlogPostsCalendar getCalendarForThisMonth() {
        // Built once per action instance; later calls reuse the same calendar.
        if (calendar == null) {
            Calendar firstOfMonth = Calendar.getInstance();
            // Pins the calendar to day 1 of the requested month, e.g. year 2020, month 3 becomes 1
            // March 2020 (Calendar month 2).
            firstOfMonth.set(getYear(), getMonth() - 1, 1);
            calendar = Zen.blogPostsCalendar(firstOfMonth,
                    pageManager.getBlogPosts(getSpaceKey(), firstOfMonth, Calendar.MONTH), getSpace());
            calendar.setFirstPostInNextMonth(getFirstPostInNextMonth(firstOfMonth));
            calendar.setLastPostInPreviousMonth(getLastPostInPreviousMonth(firstOfMonth));
        }
        return calendar;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    /**
     * @return next post to view or null to display default
     */
    public BlogPost getNewerPagePost() {
        // Cached after the first call; the check against the shown page below runs on every call.
        if (newerPagePost == null) {
            BlogPost nextPost = (BlogPost) getPosts().first();
            BlogPost nextKnownPost = null;
            // Walk forward POSTS_PER_PAGE historical blog entries
            for (int count = 0; (count < POSTS_PER_PAGE) && (nextPost != null); count++) {
                nextKnownPost = nextPost;
                nextPost = Zen.findNextBlogPost(nextPost);
            }
            // if the walk ran out of newer posts, use the newest one reached
            newerPagePost = (nextPost == null ? nextKnownPost : nextPost);
        }
        // don't add a newer link if it's the page we're showing
        return ((getPage() == newerPagePost) ? null : newerPagePost);
    }

    /**
     * @return older post to view or <tt>null</tt> if there is none
     */
    public BlogPost getOlderPagePost() {
        // A null result is not cached, so a missing older post is looked up again on each call.
        if (olderPagePost == null) {
            BlogPost last = (BlogPost) getPosts().last();
            olderPagePost = ((last == null) ? null : Zen.findPreviousBlogPost(last));
        }
        return olderPagePost;
    }

    /**
     * Starts at the current page and walks back through older posts, keeping at most
     * POSTS_PER_PAGE; empty when the page is not a blog post.
     */
    public ZenList getPosts() {
        if (posts == null) {
            posts = new ZenList();
            BlogPost post = ((getPage() instanceof BlogPost) ? (BlogPost) getPage() : null);
            for (int count = 0; (count < POSTS_PER_PAGE) && (post != null); count++) {
                posts.add(post);
                post = Zen.findPreviousBlogPost(post);
            }
        }
        return posts;
    }

    public Space getSpace() {
        return Zen.getSpace(getSpaceKey());
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public int getYear() {
        return year;
    }

    /**
     * The empty placeholder post is viewable without the usual page permission check.
     */
    public boolean isPermitted() {
        return noBlogPosts() || super.isPermitted();
    }

    public boolean isViewingBlogList() {
        return true;
    }

    /**
     * Used to detect when there are no blog posts. In that case the page is
     * replaced with a special empty blog post.
     *
     * @return true if there is no blog post to show.
     */
    public boolean noBlogPosts() {
        // Calling this swaps the page for an unsaved placeholder; getPosts then sees a BlogPost,
        // so call it before getPosts or getCalendarForThisMonth.
        if (Zen.isPage(getPage())) {
            noBlogPosts = true;
            BlogPost post = new BlogPost();
            post.setSpace(getSpace());
            post.setTitle("No Blog Posts Placeholder");
            post.setBodyAsString("");
            post.setCreationDate(new Date());
            setPage(post);
        }
        // Once set true it stays true for the life of the action.
        return noBlogPosts;
    }

    // --------------------------------------------------------------- Defaults

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
