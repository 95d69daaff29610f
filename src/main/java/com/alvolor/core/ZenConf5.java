/*
 * Tells whether a user may view at least one child page of a page, judging each child only by its
 * own view restrictions and ignoring those inherited from ancestor pages.
 */
package com.alvolor.core;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.user.User;

import java.util.List;

public class ZenConf5 {

    public static boolean hasPermittedChildrenIgnoreInheritedPermissions(Page page, User user) {
        final List<Page> childPages = page.getSortedChildren();
		for (Page childPage : childPages) {
            // Checks the latest version of each child and stops at the first viewable one; a page
            // with no children yields false.
            if (hasContentLevelPermissionIgnoreInherited(user, "View", childPage.getLatestVersion())) {
                return true;
            }
		}
		return false;
    }

    // Only the content's own permission set is checked; no set means no restriction.
    protected static boolean hasContentLevelPermissionIgnoreInherited(User user, String perm,
                                                                      ContentEntityObject contentObject) {
        ContentPermissionSet contentPermissionSet = contentObject.getContentPermissionSet(perm);
        return null == contentPermissionSet || contentPermissionSet.isPermitted(user);
    }

}
