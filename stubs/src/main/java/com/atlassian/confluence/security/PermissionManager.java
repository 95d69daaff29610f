package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's permission manager (bean "permissionManager"). The rules: members of
 * confluence-administrators may do everything. In a space, everyone (anonymous users too) may view
 * and export; logged-in users may also edit and add content (pages, blog posts, comments,
 * attachments); the space's administrators may also remove content, set space permissions and
 * administer it. Content follows its space, limited by its restrictions: a "View" set on the
 * content or on any ancestor page, and an "Edit" set on the content itself. A logged-in user who
 * may edit content may also restrict it, and may remove it when its creator or a space
 * administrator. Comments and attachments follow the content they belong to, and a comment may be
 * changed by its author; a draft belongs to its creator alone.
 */
public class PermissionManager
{
	public static final String CONFLUENCE_ADMINISTRATORS = "confluence-administrators";

	private UserAccessor userAccessor;
	private final Map<String, List<String>> spaceAdministrators = new HashMap<String, List<String>>();

	public void setUserAccessor(UserAccessor anAccessor)
	{
		userAccessor = anAccessor;
	}

	/** Names the administrators of a space: user names, or group names whose members all count. */
	public synchronized void setSpaceAdministrators(String aSpaceKey, Collection<String> aNames)
	{
		spaceAdministrators.put(aSpaceKey, new ArrayList<String>(aNames));
	}

	public boolean isConfluenceAdministrator(User aUser)
	{
		return aUser != null && userAccessor.hasMembership(CONFLUENCE_ADMINISTRATORS, aUser.getName());
	}

	/**
	 * Whether the user (null when anonymous) may do that to the target, a space or content.
	 * Confluence administrators may do everything.
	 */
	public boolean hasPermission(User aUser, Permission aPermission, Object aTarget)
	{
		return isConfluenceAdministrator(aUser) || hasPermissionNoExemptions(aUser, aPermission, aTarget);
	}

	/** The same rules without the exemption of Confluence administrators. */
	public boolean hasPermissionNoExemptions(User aUser, Permission aPermission, Object aTarget)
	{
		if (aTarget instanceof Space)
			return onSpace(aUser, aPermission, (Space) aTarget);
		if (aTarget instanceof ContentEntityObject)
			return onContent(aUser, aPermission, ((ContentEntityObject) aTarget).getLatestVersion());
		return false;
	}

	/**
	 * Whether the user may add content of that type to the container: a comment to content the
	 * user may view, in a space where the user may edit; anything else (a page or blog post to a
	 * space, an attachment to content) where the user may edit.
	 */
	public boolean hasCreatePermission(User aUser, Object aContainer, Class<?> aType)
	{
		if (isConfluenceAdministrator(aUser))
			return true;
		if (aContainer instanceof AbstractPage && aType == Comment.class)
			return hasPermissionNoExemptions(aUser, Permission.VIEW, aContainer)
				&& onSpace(aUser, Permission.EDIT, ((AbstractPage) aContainer).getSpace());
		return hasPermissionNoExemptions(aUser, Permission.EDIT, aContainer);
	}

	private boolean onSpace(User aUser, Permission aPermission, Space aSpace)
	{
		// This stub fixes these space rules. In Confluence, the permissions granted in each space
		// decide who may view, export or edit.
		if (aPermission == Permission.VIEW || aPermission == Permission.EXPORT)
			return true;
		if (aPermission == Permission.EDIT)
			return aUser != null;
		return isSpaceAdministrator(aUser, aSpace);
	}

	private boolean onContent(User aUser, Permission aPermission, ContentEntityObject aContent)
	{
		if (aContent instanceof Draft)
			return aUser != null && aUser.getName().equals(aContent.getCreatorName());
		if (aContent instanceof SpaceDescription)
			return onSpace(aUser, aPermission, ((SpaceDescription) aContent).getSpace());
		if (aContent instanceof Attachment)
			return hasPermissionNoExemptions(aUser, aPermission, ((Attachment) aContent).getContent());
		if (aContent instanceof Comment)
		{
			ContentEntityObject owner = ((Comment) aContent).getOwner();
			if (aPermission == Permission.VIEW || aPermission == Permission.EXPORT)
				return hasPermissionNoExemptions(aUser, aPermission, owner);
			return hasPermissionNoExemptions(aUser, Permission.VIEW, owner) && aUser != null
				&& (aUser.getName().equals(aContent.getCreatorName())
					|| hasPermissionNoExemptions(aUser, Permission.ADMINISTER, owner));
		}
		AbstractPage page = (AbstractPage) aContent;
		Space space = page.getSpace();
		boolean mayView = restrictionsAdmit(aUser, page);
		if (aPermission == Permission.VIEW || aPermission == Permission.EXPORT)
			return mayView;
		if (aPermission == Permission.ADMINISTER)
			return isSpaceAdministrator(aUser, space);
		boolean mayEdit = mayView && aUser != null && onSpace(aUser, Permission.EDIT, space)
			&& (page.getContentPermissionSet("Edit") == null || page.getContentPermissionSet("Edit").isPermitted(aUser));
		if (aPermission == Permission.REMOVE)
			return mayEdit && (aUser.getName().equals(page.getCreatorName()) || isSpaceAdministrator(aUser, space));
		return mayEdit;
	}

	/** The page's own View restriction and those of its ancestor pages all admit the user. */
	private boolean restrictionsAdmit(User aUser, AbstractPage aPage)
	{
		List<AbstractPage> restricting = new ArrayList<AbstractPage>();
		restricting.add(aPage);
		if (aPage instanceof Page)
			restricting.addAll(((Page) aPage).getAncestors());
		for (AbstractPage each : restricting)
		{
			ContentPermissionSet view = each.getContentPermissionSet("View");
			if (view != null && !view.isPermitted(aUser))
				return false;
		}
		return true;
	}

	private synchronized boolean isSpaceAdministrator(User aUser, Space aSpace)
	{
		// Here space administrators come only from setSpaceAdministrators, not from permissions
		// granted in the space as in Confluence.
		if (aUser == null || !spaceAdministrators.containsKey(aSpace.getKey()))
			return false;
		for (String name : spaceAdministrators.get(aSpace.getKey()))
			if (name.equals(aUser.getName()) || userAccessor.hasMembership(name, aUser.getName()))
				return true;
		return false;
	}
}
