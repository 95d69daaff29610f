package standin.render.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import standin.render.StorageFormat;
import standin.render.ViewRenderer;

import java.util.Map;

/**
 * Stand-in for Confluence's profile macro: the full name of the user named by "user" (or the
 * unnamed parameter), linked to the user's personal space, with the user name.
 */
public class ProfileMacro extends HostMacro
{
	public String execute(Map<String, String> aParameters, String aBody, ConversionContext aContext) throws MacroExecutionException
	{
		String name = aParameters.get("user") != null ? aParameters.get("user") : aParameters.get("0");
		ConfluenceUser user = name == null ? null : ((UserAccessor) ContainerManager.getComponent("userAccessor")).getUser(name.trim());
		if (user == null)
			throw new MacroExecutionException("No such user: " + name);
		// Names only; Confluence's profile macro also shows the user's picture and details.
		return "<div class=\"profile\"><a class=\"full-name\" href=\"" + StorageFormat.escape(ViewRenderer.contextPath() + "/display/~" + user.getName()) + "\">"
				+ StorageFormat.escape(user.getFullName() == null ? user.getName() : user.getFullName()) + "</a> <span class=\"user-name\">"
				+ StorageFormat.escape(user.getName()) + "</span></div>";
	}
}
