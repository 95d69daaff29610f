/*
 * Routes each request by its path below the context path, testing exact paths and prefixes in a
 * fixed order, so /pages/viewpage.action and the other built-in forms are matched before the
 * generic *.action branch hands a path to the plug-ins' actions; anything unmatched answers 404.
 * Handlers look up their Confluence components from ContainerManager and take the user from
 * AuthenticatedUserThreadLocal, so they see whatever user a filter such as HostFilter set for this
 * thread. Permission failures go through refuse, which sends anonymous users to the login form
 * with the current path and query as os_destination and answers 403 to others; temporary downloads
 * instead answer 404. Pages and action views look for a theme decorator through themeOf and fall
 * back to plainPage when there is none. IOExceptions pass out of service unchanged, and any other
 * exception is wrapped in a ServletException.
 */
package standin;

import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.actions.ViewPageAction;
import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.servlet.simpledisplay.ConvertedPath;
import com.atlassian.confluence.servlet.simpledisplay.PathConverter;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.LoginAction;
import com.atlassian.confluence.user.history.UserContentHistory;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.renderer.util.FileTypeUtil;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.xwork.ValidationAware;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves what Confluence serves outside the plug-ins' servlets: the login form, pages by
 * /display/KEY/Title (after the plug-ins' path converters) and /pages/viewpage.action, a page's
 * favourite link /labels/addfavourite.action, its label service /labels/togglelabel.action,
 * its attach-file and move-page forms
 * (/pages/doattachfile.action, /pages/domovepage.action), the plug-ins' actions at
 * /&lt;namespace&gt;/&lt;name&gt;.action, and attachment and temporary file downloads. A page, or
 * an action's view, in a space whose theme is a plug-in's theme goes through that theme's layout
 * decorator; other spaces get a plain view, a page there with the page-tools web items that
 * their conditions allow.
 */
public class HostServlet extends HttpServlet
{
	/** The page-tools sections whose web items the default theme lists on a page. */
	private static final String[] PAGE_TOOLS = { "system.content.button", "system.content.add", "system.content.action/modify",
		"system.content.action/secondary", "system.content.action/custom" };

	private final ConfluenceHost host;

	public HostServlet(ConfluenceHost aHost)
	{
		host = aHost;
	}

	@Override
	protected void service(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException
	{
		String path = aRequest.getRequestURI().substring(aRequest.getContextPath().length());
		try
		{
			// The root redirects to the first non-personal space's display path, unlike
			// Confluence, whose root shows the dashboard by default.
			if ("/".equals(path))
				aResponse.sendRedirect(aRequest.getContextPath() + "/display/" + firstSpaceKey());
			else if ("/login.action".equals(path))
				login(aRequest, aResponse);
			else if ("/logout.action".equals(path))
			{
				aRequest.getSession().invalidate();
				aResponse.sendRedirect(aRequest.getContextPath() + "/");
			}
			else if (path.startsWith("/display/"))
				display(path.substring("/display/".length()), aRequest, aResponse);
			else if ("/pages/viewpage.action".equals(path))
				viewPage(pageManager().getAbstractPage(parseLong(aRequest.getParameter("pageId"))), aRequest, aResponse);
			else if ("/labels/addfavourite.action".equals(path))
				addFavourite(pageManager().getAbstractPage(parseLong(aRequest.getParameter("entityId"))), aRequest, aResponse);
			else if ("/labels/togglelabel.action".equals(path))
				toggleLabel(pageManager().getAbstractPage(parseLong(aRequest.getParameter("entityId"))), LabelManager.parse(aRequest.getParameter("labelString")), aRequest, aResponse);
			else if (path.startsWith("/download/attachments/"))
				downloadAttachment(path.substring("/download/attachments/".length()), aRequest, aResponse);
			else if (path.startsWith(ImportExportManager.DOWNLOAD_PREFIX))
				downloadTemp(GeneralUtil.urlDecode(path.substring(ImportExportManager.DOWNLOAD_PREFIX.length())), aRequest, aResponse);
			else if ("/pages/doattachfile.action".equals(path))
				attachFiles(pageManager().getAbstractPage(parseLong(aRequest.getParameter("pageId"))), aRequest, aResponse);
			else if ("/pages/domovepage.action".equals(path))
				movePage(pageManager().getPage(parseLong(aRequest.getParameter("pageId"))),
					pageManager().getPage(parseLong(aRequest.getParameter("newParentPageId"))), aRequest, aResponse);
			else if (path.endsWith(".action"))
				action(path, aRequest, aResponse);
			else
				aResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	private void login(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		String name = aRequest.getParameter("os_username");
		String destination = aRequest.getParameter("os_destination");
		String error = "";
		if ("POST".equals(aRequest.getMethod()) && name != null)
		{
			UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
			if (userAccessor.authenticate(name, aRequest.getParameter("os_password")))
			{
				aRequest.getSession().setAttribute(LoginAction.SESSION_USER, name);
				aResponse.sendRedirect(destination != null && destination.startsWith("/") ? aRequest.getContextPath() + destination : aRequest.getContextPath() + "/");
				return;
			}
			error = "<p class=\"error\">Sorry, your username and password are incorrect.</p>";
		}
		plainPage("Log in", error + "<form method=\"post\" action=\"" + aRequest.getContextPath() + "/login.action\">"
			+ "<input type=\"hidden\" name=\"os_destination\" value=\"" + GeneralUtil.htmlEncode(destination == null ? "" : destination) + "\"/>"
			+ "<label>Username <input name=\"os_username\"/></label> <label>Password <input type=\"password\" name=\"os_password\"/></label>"
			+ " <input type=\"submit\" value=\"Log in\"/></form>", aResponse);
	}

	/**
	 * /display/KEY, /display/KEY/Title, or a path one of the plug-ins' path converters handles; the
	 * converters get the path as requested, still URL-encoded, and decode it themselves.
	 */
	private void display(String aPath, HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
	{
		for (PathConverter converter : host.getPathConverters())
		{
			if (converter.handles(aPath))
			{
				ConvertedPath converted = converter.getPath(aPath);
				if (converted != null)
				{
					aRequest.getRequestDispatcher(converted.getUrl()).forward(aRequest, aResponse);
					return;
				}
			}
		}
		String[] parts = aPath.split("/", 2);
		Space space = ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace(parts[0]);
		if (space == null)
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No space " + parts[0]);
		else if (parts.length == 1 || parts[1].length() == 0)
			viewPage(space.getHomePage(), aRequest, aResponse);
		else
			viewPage(pageManager().getPage(space.getKey(), GeneralUtil.urlDecode(parts[1])), aRequest, aResponse);
	}

	private void viewPage(AbstractPage aPage, HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
	{
		if (aPage == null || aPage.isDeleted())
		{
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No such page");
			return;
		}
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		if (!((PermissionManager) ContainerManager.getComponent("permissionManager")).hasPermission(user, Permission.VIEW, aPage))
		{
			refuse(aRequest, aResponse);
			return;
		}
		((UserContentHistory) ContainerManager.getComponent("userContentHistory")).recordView(user, aPage);
		String body = ((standin.render.ViewRenderer) ContainerManager.getComponent("viewRenderer")).render(aPage);
		ThemeModuleDescriptor theme = themeOf(aPage.getSpace());
		String decorator = theme == null ? null : theme.getDecoratorPath(aPage instanceof Page ? "/decorators/page.vmd" : "/decorators/blogpost.vmd");
		if (decorator == null && theme != null)
			decorator = theme.getDecoratorPath("/decorators/main.vmd");
		if (decorator == null)
		{
			plainPage(aPage.getTitle(), plainPageBody(aPage, body), aResponse);
			return;
		}
		ViewPageAction action = (ViewPageAction) ContainerManager.getInstance().getContainerContext().createComponent(ViewPageAction.class);
		action.setPageId(aPage.getId());
		Map<String, Object> context = context(action, aRequest);
		context.put("page", aPage);
		context.put("body", body);
		context.put("title", aPage.getTitle());
		send(VelocityUtils.getRenderedTemplate(decorator, context), aResponse);
	}

	private String plainPageBody(AbstractPage aPage, String aBody)
	{
		StringBuilder html = new StringBuilder("<p class=\"breadcrumbs\">").append(GeneralUtil.htmlEncode(aPage.getSpace().getName())).append("</p>");
		WebInterfaceContext webContext = new WebInterfaceContext(aPage.getSpace(), aPage, AuthenticatedUserThreadLocal.get());
		I18NBean i18n = ((I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory")).getI18NBean();
		html.append("<ul class=\"page-tools\">");
		for (String section : PAGE_TOOLS)
			for (WebItemModuleDescriptor item : ((PluginAccessor) ContainerManager.getComponent("pluginAccessor")).getEnabledModuleDescriptorsByClass(WebItemModuleDescriptor.class))
				if (section.equals(item.getSection()) && item.shouldDisplay(webContext))
					html.append("<li><a href=\"").append(GeneralUtil.htmlEncode(item.getLink(webContext))).append("\">")
						.append(GeneralUtil.htmlEncode(i18n.getText(item.getLabelKey()))).append("</a></li>");
		html.append("</ul>");
		html.append("<div class=\"wiki-content\">").append(aBody).append("</div>");
		if (!aPage.getLabels().isEmpty())
		{
			html.append("<ul class=\"labels\">");
			for (Label label : aPage.getLabels())
				html.append("<li>").append(GeneralUtil.htmlEncode(label.toString())).append("</li>");
			html.append("</ul>");
		}
		for (Comment comment : aPage.getComments())
			html.append("<div class=\"comment\">").append(GeneralUtil.htmlEncode(String.valueOf(comment.getCreatorName()))).append(": ")
				.append(comment.getBodyAsString()).append("</div>");
		return html.toString();
	}

	private void action(String aPath, HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
	{
		int slash = aPath.lastIndexOf('/');
		String namespace = aPath.substring(0, slash);
		String name = aPath.substring(slash + 1, aPath.length() - ".action".length());
		if (!host.getActions().exists(namespace, name))
		{
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No action " + aPath);
			return;
		}
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		if ((namespace.equals("/admin") || namespace.startsWith("/admin/"))
			&& !((PermissionManager) ContainerManager.getComponent("permissionManager")).isConfluenceAdministrator(user))
		{
			refuse(aRequest, aResponse);
			return;
		}
		try
		{
			host.getActions().execute(namespace, name, aRequest, aResponse, this);
		}
		catch (SecurityException e)
		{
			// A service command the user may not run (see ServiceCommand).
			refuse(aRequest, aResponse);
		}
		catch (Exception e)
		{
			// An action that fails shows its error on Confluence's error page.
			e.printStackTrace();
			Throwable cause = e;
			while (cause.getCause() != null)
				cause = cause.getCause();
			aResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			plainPage("Error", "<p class=\"error\">" + GeneralUtil.htmlEncode(String.valueOf(cause.getMessage())) + "</p>", aResponse);
		}
	}

	/** Confluence's attach-file form: stores the uploaded files on the page, as new versions of the files it has. */
	private void attachFiles(AbstractPage aPage, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		if (aPage == null || !(aRequest instanceof MultiPartRequestWrapper))
		{
			aResponse.sendError(aPage == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		if (!((PermissionManager) ContainerManager.getComponent("permissionManager")).hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, aPage))
		{
			refuse(aRequest, aResponse);
			return;
		}
		MultiPartRequestWrapper request = (MultiPartRequestWrapper) aRequest;
		AttachmentManager attachmentManager = (AttachmentManager) ContainerManager.getComponent("attachmentManager");
		for (Enumeration<?> names = request.getFileParameterNames(); names.hasMoreElements();)
		{
			String name = (String) names.nextElement();
			File[] files = request.getFiles(name);
			String[] fileNames = request.getFileNames(name);
			for (int i = 0; i < files.length; i++)
			{
				Attachment attachment = attachmentManager.getAttachment(aPage, fileNames[i]);
				Attachment previous = attachment == null ? null : (Attachment) attachment.clone();
				if (attachment == null)
				{
					attachment = new Attachment();
					attachment.setFileName(fileNames[i]);
					attachment.setContent(aPage);
				}
				attachmentManager.saveAttachment(attachment, previous, new FileInputStream(files[i]));
			}
		}
		aResponse.sendRedirect(aRequest.getContextPath() + aPage.getUrlPath());
	}

	/** Confluence's move-page form: the page, with its children, goes below another page. */
	private void movePage(Page aPage, Page aNewParent, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		if (aPage == null || aNewParent == null)
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No such page");
		else if (!permissionManager.hasPermission(user, Permission.EDIT, aPage) || !permissionManager.hasPermission(user, Permission.EDIT, aNewParent))
			refuse(aRequest, aResponse);
		else
		{
			pageManager().movePage(aPage, aNewParent);
			aResponse.sendRedirect(aRequest.getContextPath() + aPage.getUrlPath());
		}
	}

	/** Confluence's favourite link of a page or blog post: marks it for the user and shows it again. */
	private void addFavourite(AbstractPage aPage, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		if (aPage == null)
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No such page");
		else if (user == null || !((PermissionManager) ContainerManager.getComponent("permissionManager")).hasPermission(user, Permission.VIEW, aPage))
			refuse(aRequest, aResponse);
		else
		{
			((LabelManager) ContainerManager.getComponent("labelManager")).addFavourite(user, aPage);
			aResponse.sendRedirect(aRequest.getContextPath() + aPage.getUrlPath());
		}
	}

	/** Confluence's label service of a page or blog post: adds the label, or takes it off when the page has it, and shows the page again. */
	private void toggleLabel(AbstractPage aPage, Label aLabel, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		if (aPage == null || aLabel == null)
			aResponse.sendError(aPage == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_BAD_REQUEST);
		else if (!((PermissionManager) ContainerManager.getComponent("permissionManager")).hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, aPage))
			refuse(aRequest, aResponse);
		else
		{
			if (!aPage.getLabels().remove(aLabel))
				((LabelManager) ContainerManager.getComponent("labelManager")).addLabel(aPage, aLabel);
			aResponse.sendRedirect(aRequest.getContextPath() + aPage.getUrlPath());
		}
	}

	/** Renders an action's view, in its space's theme layout when there is one. */
	void view(String aTemplate, Object anAction, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		Map<String, Object> context = context(anAction, aRequest);
		String html = VelocityUtils.getRenderedTemplate(aTemplate, context);
		if ("none".equals(context.get("decorator")))
		{
			send(html, aResponse);
			return;
		}
		Object title = context.get("title");
		ThemeModuleDescriptor theme = themeOf(spaceOf(anAction));
		String decorator = theme == null ? null : theme.getDecoratorPath("/decorators/main.vmd");
		if (decorator == null)
		{
			plainPage(title == null ? "" : title.toString(), html, aResponse);
			return;
		}
		context.put("body", html);
		context.put("title", title);
		send(VelocityUtils.getRenderedTemplate(decorator, context), aResponse);
	}

	/** An answer of an action for which it has no result: its errors, plainly. */
	void errorPage(Object anAction, String aCode, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		StringBuilder html = new StringBuilder();
		if (anAction instanceof ValidationAware)
		{
			for (Object error : ((ValidationAware) anAction).getActionErrors())
				html.append("<p class=\"error\">").append(GeneralUtil.htmlEncode(String.valueOf(error))).append("</p>");
			for (Object field : ((ValidationAware) anAction).getFieldErrors().entrySet())
				for (Object error : (Collection) ((Map.Entry) field).getValue())
					html.append("<p class=\"error\">").append(GeneralUtil.htmlEncode(((Map.Entry) field).getKey() + ": " + error)).append("</p>");
		}
		aResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		plainPage("Error", html.length() == 0 ? "<p class=\"error\">" + GeneralUtil.htmlEncode(aCode) + "</p>" : html.toString(), aResponse);
	}

	/** Sends an anonymous user to the login form, and refuses anybody else. */
	void refuse(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		if (AuthenticatedUserThreadLocal.get() == null)
		{
			String destination = aRequest.getRequestURI().substring(aRequest.getContextPath().length())
				+ (aRequest.getQueryString() == null ? "" : "?" + aRequest.getQueryString());
			aResponse.sendRedirect(aRequest.getContextPath() + "/login.action?os_destination=" + GeneralUtil.urlEncode(destination));
			return;
		}
		aResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
		plainPage("Not permitted", "<p class=\"error\">You are not permitted to see this.</p>", aResponse);
	}

	private void downloadAttachment(String aPath, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		String[] parts = aPath.split("/", 2);
		AbstractPage page = parts.length < 2 ? null : pageManager().getAbstractPage(parseLong(parts[0]));
		if (page != null && !((PermissionManager) ContainerManager.getComponent("permissionManager")).hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page))
		{
			refuse(aRequest, aResponse);
			return;
		}
		AttachmentManager attachmentManager = (AttachmentManager) ContainerManager.getComponent("attachmentManager");
		Attachment attachment = page == null ? null : attachmentManager.getAttachment(page, GeneralUtil.urlDecode(parts[1]));
		if (attachment == null)
		{
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		aResponse.setContentType(attachment.getMediaType() != null ? attachment.getMediaType() : FileTypeUtil.getContentType(attachment.getFileName()));
		// The attachment's current data is always served, and the query string is ignored, unlike
		// Confluence, whose download links can ask for an older version with a version parameter.
		copy(attachmentManager.getAttachmentData(attachment), aResponse.getOutputStream());
	}

	private void downloadTemp(String aName, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		File file = new File(new File(Home.get(), "temp"), aName);
		if (aName.contains("/") || !file.isFile()
			|| !((ImportExportManager) ContainerManager.getComponent("importExportManager")).isAllowed(AuthenticatedUserThreadLocal.get(), aName))
		{
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String type = aRequest.getParameter("contentType");
		aResponse.setContentType(type != null ? type : FileTypeUtil.getContentType(aName));
		aResponse.setHeader("Content-Disposition", "attachment; filename=\"" + aName + "\"");
		copy(new FileInputStream(file), aResponse.getOutputStream());
	}

	/** The default Velocity context, with the action, the request and the space of the action. */
	private Map<String, Object> context(Object anAction, HttpServletRequest aRequest)
	{
		Map<String, Object> context = MacroUtils.defaultVelocityContext();
		context.put("action", anAction);
		context.put("req", aRequest);
		context.put("contextPath", aRequest.getContextPath());
		Space space = spaceOf(anAction);
		if (space != null)
		{
			context.put("space", space);
			context.put("spaceKey", space.getKey());
		}
		return context;
	}

	/** The space of an action: from its getSpace(), getSpaceKey() or getPage(). */
	private static Space spaceOf(Object anAction)
	{
		for (String getter : new String[] { "getSpace", "getSpaceKey", "getPage" })
		{
			try
			{
				Object value = anAction.getClass().getMethod(getter).invoke(anAction);
				if (value instanceof Space)
					return (Space) value;
				if (value instanceof String)
					return ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace((String) value);
				if (value instanceof AbstractPage)
					return ((AbstractPage) value).getSpace();
			}
			catch (Exception e)
			{
				// No such getter, or it failed: try the next.
			}
		}
		return null;
	}

	/** The theme module of the space's theme, or null for the default theme. */
	private static ThemeModuleDescriptor themeOf(Space aSpace)
	{
		ThemeManager themeManager = (ThemeManager) ContainerManager.getComponent("themeManager");
		String key = aSpace == null ? themeManager.getGlobalThemeKey() : themeManager.getSpaceThemeKey(aSpace.getKey());
		for (ThemeModuleDescriptor theme : themeManager.getAvailableThemeDescriptors())
			if (theme.getCompleteKey().equals(key))
				return theme;
		return null;
	}

	private static void plainPage(String aTitle, String aBody, HttpServletResponse aResponse) throws IOException
	{
		String title = GeneralUtil.htmlEncode(aTitle);
		send("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>\n"
			+ aBody + "\n</body></html>\n", aResponse);
	}

	private static void send(String anHtml, HttpServletResponse aResponse) throws IOException
	{
		aResponse.setContentType("text/html;charset=UTF-8");
		aResponse.getWriter().write(anHtml);
	}

	private static void copy(InputStream anInput, OutputStream anOutput) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			for (int count; (count = anInput.read(buffer)) != -1;)
				anOutput.write(buffer, 0, count);
		}
		finally
		{
			anInput.close();
		}
	}

	private static String firstSpaceKey()
	{
		for (Space space : ((SpaceManager) ContainerManager.getComponent("spaceManager")).getAllSpaces())
			if (!space.isPersonal())
				return space.getKey();
		return "";
	}

	private static PageManager pageManager()
	{
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	private static long parseLong(String aText)
	{
		try
		{
			return Long.parseLong(aText);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
