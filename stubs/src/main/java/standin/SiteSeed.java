/*
 * Reads the seed document with dom4j and builds the site through the components in
 * ContainerManager, in three passes over the root: users first, so that spaces, pages and
 * favourites can look them up by name, then spaces, then the extra plug-ins. Within a space, the
 * space itself, its labels, theme and administrators, and its home page are set up before its
 * children are loaded in document order. A page is saved before its attachments, favourites and
 * child pages, and it becomes the parent of those children. List attributes are split on
 * whitespace or commas, so an absent or blank attribute adds nothing. A blogpost needs a date in
 * yyyy-MM-dd form, since otherwise the parse fails.
 */
package standin;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.spring.container.ContainerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Loads a site seed file (stubs/site.xml is the example) into the empty site:
 * <pre>
 * &lt;site&gt;
 *   &lt;plugin key/&gt; (another installed plug-in, enabled, with no modules)
 *   &lt;user name fullName email password groups="g1 g2"&gt;&lt;property name value/&gt;&lt;/user&gt;
 *   &lt;space key name theme administrators="names" description labels="team:x"&gt;
 *     &lt;home title labels favourites="names"&gt;&lt;![CDATA[storage format]]&gt;&lt;attachment ..&gt;&lt;/home&gt;
 *     &lt;page title labels creator favourites="names"&gt;&lt;body&gt;&lt;![CDATA[..]]&gt;&lt;/body&gt;
 *       &lt;attachment name="x.png"&gt;the file's text&lt;/attachment&gt; &lt;page ..&gt;children&lt;/page&gt;&lt;/page&gt;
 *     &lt;blogpost title date="yyyy-MM-dd" labels creator&gt;&lt;body&gt;..&lt;/body&gt;&lt;/blogpost&gt;
 *     &lt;template name&gt;&lt;![CDATA[storage format with &lt;at:var at:name="x"/&gt;]]&gt;&lt;/template&gt;
 *     &lt;setting key value/&gt; (a Bandana value of the space)
 *   &lt;/space&gt;
 * &lt;/site&gt;
 * </pre>
 * A page or blog post may hold &lt;property key&gt;value&lt;/property&gt; elements (content
 * properties). Nothing is published as an event.
 */
public class SiteSeed
{
	public void load(File aFile) throws Exception
	{
		Document document = new SAXReader().read(aFile);
		UserAccessor userAccessor = (UserAccessor) ContainerManager.getComponent("userAccessor");
		for (Object child : document.getRootElement().elements("user"))
		{
			Element user = (Element) child;
			String name = user.attributeValue("name");
			userAccessor.createUser(name, user.attributeValue("fullName", name), user.attributeValue("email"), user.attributeValue("password"));
			for (String group : words(user.attributeValue("groups")))
				userAccessor.addMembership(group, name);
			for (Object property : user.elements("property"))
				userAccessor.getPropertySet(userAccessor.getUser(name)).setString(((Element) property).attributeValue("name"),
					((Element) property).attributeValue("value"));
		}
		for (Object child : document.getRootElement().elements("space"))
			loadSpace((Element) child, userAccessor);
		for (Object child : document.getRootElement().elements("plugin"))
		{
			String key = ((Element) child).attributeValue("key");
			((PluginAccessor) ContainerManager.getComponent("pluginAccessor")).addPlugin(new Plugin(key, key, "1.0", SiteSeed.class.getClassLoader()));
		}
	}

	private void loadSpace(Element anElement, UserAccessor aUserAccessor) throws Exception
	{
		String key = anElement.attributeValue("key");
		Space space = ((SpaceManager) ContainerManager.getComponent("spaceManager")).createSpace(key,
			anElement.attributeValue("name", key), anElement.attributeValue("description", ""),
			aUserAccessor.getUser(anElement.attributeValue("creator", "")));
		addLabels(space.getDescription(), anElement.attributeValue("labels"));
		if (anElement.attributeValue("theme") != null)
			((ThemeManager) ContainerManager.getComponent("themeManager")).setSpaceTheme(key, anElement.attributeValue("theme"));
		((PermissionManager) ContainerManager.getComponent("permissionManager")).setSpaceAdministrators(key,
			Arrays.asList(words(anElement.attributeValue("administrators"))));
		Element home = anElement.element("home");
		if (home != null)
		{
			Page homePage = space.getHomePage();
			homePage.setTitle(home.attributeValue("title", homePage.getTitle()));
			homePage.setBodyAsString(home.getText().trim());
			addLabels(homePage, home.attributeValue("labels"));
			addAttachmentsAndFavourites(homePage, home, aUserAccessor);
		}
		for (Object child : anElement.elements())
		{
			Element element = (Element) child;
			if ("page".equals(element.getName()))
				loadPage(element, space, null, aUserAccessor);
			else if ("blogpost".equals(element.getName()))
			{
				BlogPost post = new BlogPost();
				post.setCreationDate(new SimpleDateFormat("yyyy-MM-dd").parse(element.attributeValue("date")));
				post.setLastModificationDate(post.getCreationDate());
				save(post, element, space, aUserAccessor);
			}
			else if ("template".equals(element.getName()))
			{
				PageTemplate template = new PageTemplate();
				template.setName(element.attributeValue("name"));
				template.setContent(element.getText().trim());
				template.setSpace(space);
				((PageTemplateManager) ContainerManager.getComponent("pageTemplateManager")).savePageTemplate(template);
			}
			else if ("setting".equals(element.getName()))
				((BandanaManager) ContainerManager.getComponent("bandanaManager")).setValue(new ConfluenceBandanaContext(space),
					element.attributeValue("key"), element.attributeValue("value"));
		}
	}

	private void loadPage(Element anElement, Space aSpace, Page aParent, UserAccessor aUserAccessor) throws IOException
	{
		Page page = new Page();
		page.setParent(aParent != null ? aParent : aSpace.getHomePage());
		save(page, anElement, aSpace, aUserAccessor);
		for (Object child : anElement.elements("page"))
			loadPage((Element) child, aSpace, page, aUserAccessor);
	}

	private void save(AbstractPage aPage, Element anElement, Space aSpace, UserAccessor aUserAccessor) throws IOException
	{
		ConfluenceUser creator = aUserAccessor.getUser(anElement.attributeValue("creator", ""));
		aPage.setSpace(aSpace);
		aPage.setTitle(anElement.attributeValue("title"));
		aPage.setCreator(creator);
		aPage.setLastModifier(creator);
		aPage.setBodyAsString(anElement.elementText("body") == null ? "" : anElement.elementText("body").trim());
		addLabels(aPage, anElement.attributeValue("labels"));
		for (Object property : anElement.elements("property"))
			aPage.getProperties().put(((Element) property).attributeValue("key"), ((Element) property).getText().trim());
		((PageManager) ContainerManager.getComponent("pageManager")).saveContentEntity(aPage, null, new DefaultSaveContext(true, true, true));
		addAttachmentsAndFavourites(aPage, anElement, aUserAccessor);
	}

	/** Attaches the element's attachment children (their text as the file) and marks it a favourite of the users named. */
	private void addAttachmentsAndFavourites(AbstractPage aPage, Element anElement, UserAccessor aUserAccessor) throws IOException
	{
		for (Object child : anElement.elements("attachment"))
		{
			Attachment attachment = new Attachment();
			attachment.setFileName(((Element) child).attributeValue("name"));
			attachment.setContent(aPage);
			((AttachmentManager) ContainerManager.getComponent("attachmentManager")).saveAttachment(attachment, null,
				new ByteArrayInputStream(((Element) child).getText().getBytes(StandardCharsets.UTF_8)));
		}
		for (String name : words(anElement.attributeValue("favourites")))
			((LabelManager) ContainerManager.getComponent("labelManager")).addFavourite(aUserAccessor.getUser(name), aPage);
	}

	private void addLabels(com.atlassian.confluence.core.ContentEntityObject aContent, String aLabels)
	{
		LabelManager labelManager = (LabelManager) ContainerManager.getComponent("labelManager");
		for (String label : words(aLabels))
			labelManager.addLabel(aContent, LabelManager.parse(label));
	}

	private static String[] words(String aText)
	{
		return aText == null || aText.trim().length() == 0 ? new String[0] : aText.trim().split("[\\s,]+");
	}
}
