/*
 * Prepares each request for the chain: UTF-8 decoding, a multipart body wrapped with its uploads
 * under temp/uploads of the home folder, the user from the session attribute or else from valid
 * Basic credentials, and WebWork's request; the finally block clears both thread values again.
 */
package standin;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.LoginAction;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.webwork.ServletActionContext;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

/**
 * Sets up each request as Confluence's filters do: the user of the session (logged in through
 * the login form) or of an HTTP Basic header, the request of this thread (WebWork's
 * ServletActionContext request), and a multipart
 * request wrapped for WebWork's uploads.
 */
public class HostFilter implements Filter
{
	public void init(FilterConfig aConfig)
	{
	}

	public void destroy()
	{
	}

	public void doFilter(ServletRequest aRequest, ServletResponse aResponse, FilterChain aChain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) aRequest;
		request.setCharacterEncoding("UTF-8");
		if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data"))
		{
			File uploads = new File(Home.get(), "temp/uploads");
			uploads.mkdirs();
			request = new MultiPartRequestWrapper(request, uploads.getPath(), 10 * 1024 * 1024);
		}
		try
		{
			AuthenticatedUserThreadLocal.set(userOf(request));
			ServletActionContext.setRequest(request);
			aChain.doFilter(request, aResponse);
		}
		finally
		{
			AuthenticatedUserThreadLocal.reset();
			ServletActionContext.setRequest(null);
		}
	}

	private ConfluenceUser userOf(HttpServletRequest aRequest)
	{
		UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
		HttpSession session = aRequest.getSession(false);
		Object name = session == null ? null : session.getAttribute(LoginAction.SESSION_USER);
		if (name != null)
			return userAccessor.getUser(name.toString());
		String authorization = aRequest.getHeader("Authorization");
		if (authorization != null && authorization.startsWith("Basic "))
		{
			String[] credentials = new String(Base64.decodeBase64(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			if (credentials.length == 2 && userAccessor.authenticate(credentials[0], credentials[1]))
				return userAccessor.getUser(credentials[0]);
		}
		return null;
	}
}
