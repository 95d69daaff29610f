package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's table of components: each Confluence bean name with the stand-in class that
 * serves it. ContainerManager creates each on first use.
 */
public class Components
{
	/**
	 * Unlike Confluence, whose container is a Spring context, the only components here are the
	 * bean names listed in this table, fixed when the class loads, so typeOf gives null for any
	 * other name.
	 */
	private static final Map<String, Class<?>> TYPES = new LinkedHashMap<String, Class<?>>();

	static
	{
		// One line a component: bean name, class.
		// users and permissions
		TYPES.put("userAccessor", com.atlassian.confluence.user.UserAccessor.class);
		TYPES.put("groupManager", com.atlassian.user.GroupManager.class);
		TYPES.put("permissionManager", com.atlassian.confluence.security.PermissionManager.class);
		TYPES.put("i18NBeanFactory", com.atlassian.confluence.util.i18n.I18NBeanFactory.class);
		TYPES.put("localeManager", com.atlassian.confluence.languages.LocaleManager.class);
		TYPES.put("formatSettingsManager", com.atlassian.confluence.core.FormatSettingsManager.class);
		TYPES.put("userChecker", com.atlassian.confluence.util.UserChecker.class);
		// content
		TYPES.put("contentEntityManager", com.atlassian.confluence.core.ContentEntityManager.class);
		TYPES.put("pageManager", com.atlassian.confluence.pages.PageManager.class);
		TYPES.put("attachmentManager", com.atlassian.confluence.pages.AttachmentManager.class);
		TYPES.put("commentManager", com.atlassian.confluence.pages.CommentManager.class);
		TYPES.put("spaceManager", com.atlassian.confluence.spaces.SpaceManager.class);
		TYPES.put("contentPropertyManager", com.atlassian.confluence.core.ContentPropertyManager.class);
		TYPES.put("bandanaManager", com.atlassian.bandana.BandanaManager.class);
		TYPES.put("eventPublisher", com.atlassian.event.api.EventPublisher.class);
		// content lists and search
		TYPES.put("labelManager", com.atlassian.confluence.labels.LabelManager.class);
		TYPES.put("userContentHistory", com.atlassian.confluence.user.history.UserContentHistory.class);
		TYPES.put("searchManager", com.atlassian.confluence.search.v2.SearchManager.class);
		TYPES.put("predefinedSearchBuilder", com.atlassian.confluence.search.service.PredefinedSearchBuilder.class);
		TYPES.put("notificationManager", com.atlassian.confluence.mail.notification.NotificationManager.class);
		TYPES.put("multiQueueTaskManager", com.atlassian.core.task.MultiQueueTaskManager.class);
		TYPES.put("commentService", com.atlassian.confluence.content.service.CommentService.class);
		// rendering
		TYPES.put("macroManager", com.atlassian.confluence.macro.xhtml.MacroManager.class);
		TYPES.put("macroBrowserManager", com.atlassian.confluence.macro.browser.MacroBrowserManager.class);
		TYPES.put("macroParameterTypeParser", com.atlassian.confluence.content.render.xhtml.macro.MacroParameterTypeParser.class);
		TYPES.put("viewRenderer", standin.render.ViewRenderer.class);
		TYPES.put("editRenderer", standin.render.EditRenderer.class);
		TYPES.put("xhtmlContent", standin.render.StorageXhtmlContent.class);
		TYPES.put("htmlDiffer", com.atlassian.confluence.diff.HtmlDiffer.class);
		TYPES.put("linkResolver", com.atlassian.renderer.links.LinkResolver.class);
		// drafts
		TYPES.put("draftDao", com.atlassian.confluence.pages.persistence.dao.DraftDao.class);
		TYPES.put("draftManager", com.atlassian.confluence.pages.DraftManager.class);
		TYPES.put("draftService", com.atlassian.confluence.pages.DraftService.class);
		TYPES.put("mergerManager", com.atlassian.confluence.util.diffs.MergerManager.class);
		TYPES.put("heartbeatManager", com.atlassian.confluence.core.HeartbeatManager.class);
		// plug-ins and environment
		TYPES.put("pluginAccessor", com.atlassian.plugin.PluginAccessor.class);
		TYPES.put("themeManager", com.atlassian.confluence.themes.ThemeManager.class);
		TYPES.put("layoutHelper", com.atlassian.confluence.util.LayoutHelper.class);
		TYPES.put("bootstrapManager", com.atlassian.confluence.setup.BootstrapManager.class);
		TYPES.put("settingsManager", com.atlassian.confluence.setup.settings.SettingsManager.class);
		TYPES.put("darkFeaturesManager", com.atlassian.confluence.setup.settings.DarkFeaturesManager.class);
		TYPES.put("webResourceManager", com.atlassian.plugin.webresource.WebResourceManager.class);
		// licences
		TYPES.put("thirdPartyPluginLicenseStorageManager", com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager.class);
		TYPES.put("pluginLicenseManager", com.atlassian.upm.api.license.PluginLicenseManager.class);
		TYPES.put("clusterManager", com.atlassian.confluence.cluster.ClusterManager.class);
		TYPES.put("sidManager", com.atlassian.license.SIDManager.class);
		// actions
		TYPES.put("pageTemplateManager", com.atlassian.confluence.pages.templates.PageTemplateManager.class);
		// host
		TYPES.put("importExportManager", com.atlassian.confluence.importexport.ImportExportManager.class);
	}

	public static Class<?> typeOf(String aName)
	{
		return TYPES.get(aName);
	}

	/** The bean name of the component of that type, or null. */
	public static String nameOf(Class<?> aType)
	{
		for (Map.Entry<String, Class<?>> entry : TYPES.entrySet())
			if (aType.isAssignableFrom(entry.getValue()))
				return entry.getKey();
		return null;
	}
}
