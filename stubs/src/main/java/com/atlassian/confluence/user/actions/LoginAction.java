package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.opensymphony.webwork.ServletActionContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;


/**
 * Stand-in for Confluence's login action: checks the user name and password ("os_username",
 * "os_password") and starts the user's session, naming the user in the session attribute the host
 * reads on each request. "os_destination" is where to go next.
 */
public class LoginAction extends ConfluenceActionSupport
{
	/** The HTTP session attribute that holds the logged-in user's name. */
	public static final String SESSION_USER = "seraph_defaultauthenticator_user";

	private UserAccessor userAccessor;
	private String os_username;
	private String os_password;
	private String os_destination;

	public void setUserAccessor(UserAccessor anAccessor)
	{
		userAccessor = anAccessor;
	}

	/**
	 * Without a user name, shows the form ("input"). With one, logs the user in ("success"), or
	 * shows the form again with an error when the name or password is wrong.
	 */
	@Override
	public String execute() throws Exception
	{
		if (StringUtils.isEmpty(os_username))
			return INPUT;
		if (!userAccessor.authenticate(os_username, os_password))
		{
			addActionError(getText("login.failed"));
			return INPUT;
		}
		HttpServletRequest request = ServletActionContext.getRequest();
		if (request != null)
			request.getSession().setAttribute(SESSION_USER, os_username);
		AuthenticatedUserThreadLocal.set(userAccessor.getUser(os_username));
		return SUCCESS;
	}

	public void setOs_username(String aName)
	{
		os_username = aName;
	}

	public void setOs_password(String aPassword)
	{
		os_password = aPassword;
	}

	public String getOs_destination()
	{
		return os_destination;
	}

	public void setOs_destination(String aDestination)
	{
		os_destination = aDestination;
	}
}
