package standin.render;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.spring.container.ContainerManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's view renderer (bean "viewRenderer"): storage format to the HTML of a
 * page view. Each ac:structured-macro runs through the macro registered under its name, links
 * and images to pages, spaces and attachments become plain links and images, headings get the
 * anchor ids that links and the toc macro use, and all other markup is kept as written.
 */
public class ViewRenderer implements Renderer
{
	private MacroManager macroManager;

	public void setMacroManager(MacroManager aMacroManager)
	{
		macroManager = aMacroManager;
	}

	/** The body of the content rendered for a view of that content. */
	public String render(ContentEntityObject aContent)
	{
		return render(aContent.getBodyAsString(), new DefaultConversionContext(new PageContext(aContent)));
	}

	/** The view HTML; a body that cannot be read gives an error box instead. */
	public String render(String aStorageFormat, ConversionContext aContext)
	{
		if (aStorageFormat == null)
			return "";
		try
		{
			StringBuilder html = new StringBuilder();
			renderNodes(StorageFormat.parse(aStorageFormat), aStorageFormat, aContext, html);
			return html.toString();
		}
		catch (XhtmlException e)
		{
			return errorBox("The content cannot be shown: " + e.getMessage());
		}
	}

	private void renderNodes(List<StorageFormat.Node> aNodes, String aText, ConversionContext aContext, StringBuilder anHtml)
	{
		for (StorageFormat.Node node : aNodes)
			renderNode(node, aText, aContext, anHtml);
	}

	private void renderNode(StorageFormat.Node aNode, String aText, ConversionContext aContext, StringBuilder anHtml)
	{
		String name = aNode.getName();
		if (name.equals("#text"))
			anHtml.append(aNode.getText());
		else if (name.equals("#cdata"))
			anHtml.append(StorageFormat.escape(aNode.getText()));
		else if (name.equals("#comment"))
			return;
		else if (name.equals(StorageFormat.MACRO))
			anHtml.append(runMacro(aNode, aText, aContext));
		else if (name.equals("ac:link"))
			renderLink(aNode, aText, aContext, anHtml);
		else if (name.equals("ac:image"))
			renderImage(aNode, aContext, anHtml);
		else if (name.startsWith("ac:") || name.startsWith("ri:"))
			renderNodes(aNode.getChildren(), aText, aContext, anHtml);
		else
		{
			if (name.matches("h[1-6]") && aNode.getAttribute("id") == null)
				anHtml.append("<").append(name).append(" id=\"").append(StorageFormat.escape(anchorId(entityTitle(aContext), StorageFormat.textOf(aNode))))
						.append("\"").append(aText, aNode.getStart() + 1 + name.length(), aNode.getTagEnd());
			else
				anHtml.append(aText, aNode.getStart(), aNode.getTagEnd());
			if (aNode.getTagEnd() < aNode.getEnd())
			{
				renderNodes(aNode.getChildren(), aText, aContext, anHtml);
				anHtml.append("</").append(name).append(">");
			}
		}
	}

	/**
	 * The macro's output: its parameters with the unnamed one under "0", and its body rendered
	 * first when it is rich text. A failing or unknown macro gives an error box.
	 */
	private String runMacro(StorageFormat.Node aNode, String aText, ConversionContext aContext)
	{
		MacroDefinition definition = StorageFormat.toMacroDefinition(aNode, aText);
		Macro macro = macroManager.getMacroByName(definition.getName());
		if (macro == null)
			return errorBox("Unknown macro: '" + definition.getName() + "'");
		Map<String, String> parameters = new LinkedHashMap<String, String>(definition.getParameters());
		if (definition.getDefaultParameterValue() != null)
			parameters.put("0", definition.getDefaultParameterValue());
		String body = "";
		StorageFormat.Node richText = aNode.child("ac:rich-text-body");
		if (richText != null)
		{
			StringBuilder rendered = new StringBuilder();
			renderNodes(richText.getChildren(), aText, aContext, rendered);
			body = rendered.toString();
		}
		else if (definition.getBodyText() != null)
			body = definition.getBodyText();
		try
		{
			return macro.execute(parameters, body, aContext);
		}
		catch (MacroExecutionException e)
		{
			return errorBox("Error rendering macro '" + definition.getName() + "': " + e.getMessage());
		}
		catch (RuntimeException e)
		{
			return errorBox("Error rendering macro '" + definition.getName() + "': " + e);
		}
	}

	/** An ac:link to a page, an attachment or an anchor of this page, as a plain link. */
	private void renderLink(StorageFormat.Node aNode, String aText, ConversionContext aContext, StringBuilder anHtml)
	{
		String anchor = aNode.getAttribute("ac:anchor");
		StorageFormat.Node page = aNode.child("ri:page");
		StorageFormat.Node attachment = aNode.child("ri:attachment");
		String href;
		String label;
		if (page != null)
		{
			String title = page.getAttribute("ri:content-title");
			String spaceKey = page.getAttribute("ri:space-key");
			href = pagePath(spaceKey == null ? entitySpaceKey(aContext) : spaceKey, title);
			if (anchor != null)
				href += "#" + anchorId(title, anchor);
			label = title;
		}
		else if (attachment != null)
		{
			href = attachmentPath(attachment, aContext);
			label = attachment.getAttribute("ri:filename");
		}
		else if (aNode.child("ri:space") != null)
		{
			label = aNode.child("ri:space").getAttribute("ri:space-key");
			href = contextPath() + "/display/" + encode(label);
		}
		else
		{
			href = "#" + anchorId(entityTitle(aContext), anchor == null ? "" : anchor);
			label = anchor;
		}
		anHtml.append("<a href=\"").append(StorageFormat.escape(href)).append("\">");
		StorageFormat.Node plainBody = aNode.child("ac:plain-text-link-body");
		StorageFormat.Node richBody = aNode.child("ac:link-body");
		if (plainBody != null)
			anHtml.append(StorageFormat.escape(StorageFormat.textOf(plainBody)));
		else if (richBody != null)
			renderNodes(richBody.getChildren(), aText, aContext, anHtml);
		else
			anHtml.append(StorageFormat.escape(label == null ? "" : label));
		anHtml.append("</a>");
	}

	/** An ac:image of an attachment or a URL, as an img element. */
	private void renderImage(StorageFormat.Node aNode, ConversionContext aContext, StringBuilder anHtml)
	{
		StorageFormat.Node attachment = aNode.child("ri:attachment");
		StorageFormat.Node url = aNode.child("ri:url");
		String source = attachment != null ? attachmentPath(attachment, aContext) : url != null ? url.getAttribute("ri:value") : "";
		anHtml.append("<img src=\"").append(StorageFormat.escape(source)).append("\"");
		for (String attribute : new String[] { "width", "height", "alt", "title" })
			if (aNode.getAttribute("ac:" + attribute) != null)
				anHtml.append(" ").append(attribute).append("=\"").append(StorageFormat.escape(aNode.getAttribute("ac:" + attribute))).append("\"");
		anHtml.append("/>");
	}

	/** The download path of an ri:attachment, attached to its ri:page or else to the content. */
	private static String attachmentPath(StorageFormat.Node anAttachment, ConversionContext aContext)
	{
		String fileName = anAttachment.getAttribute("ri:filename");
		ContentEntityObject owner = aContext.getEntity();
		StorageFormat.Node page = anAttachment.child("ri:page");
		if (page != null)
		{
			String spaceKey = page.getAttribute("ri:space-key");
			PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
			owner = pageManager.getPage(spaceKey == null ? entitySpaceKey(aContext) : spaceKey, page.getAttribute("ri:content-title"));
		}
		if (owner instanceof AbstractPage)
			for (Attachment attachment : ((AbstractPage) owner).getAttachments())
				if (attachment.getFileName().equals(fileName))
					return contextPath() + attachment.getDownloadPath();
		return contextPath() + "/download/attachments/" + (owner == null ? "0" : owner.getIdAsString()) + "/" + encode(fileName);
	}

	/** The path of a page's view: context path, /display/, space key, title. */
	public static String pagePath(String aSpaceKey, String aTitle)
	{
		return contextPath() + "/display/" + encode(aSpaceKey) + "/" + encode(aTitle);
	}

	/** The id of a heading or anchor on a page: the page title, "-" and the anchor, without spaces. */
	public static String anchorId(String aPageTitle, String anAnchor)
	{
		return ((aPageTitle == null ? "" : aPageTitle) + "-" + anAnchor).replaceAll("\\s+", "");
	}

	public static String errorBox(String aMessage)
	{
		return "<div class=\"error\">" + StorageFormat.escape(aMessage) + "</div>";
	}

	public static String contextPath()
	{
		return ((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getWebAppContextPath();
	}

	private static String encode(String aText)
	{
		try
		{
			return URLEncoder.encode(aText == null ? "" : aText, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String entityTitle(ConversionContext aContext)
	{
		return aContext.getEntity() == null ? null : aContext.getEntity().getTitle();
	}

	private static String entitySpaceKey(ConversionContext aContext)
	{
		return aContext.getEntity() instanceof AbstractPage ? ((AbstractPage) aContext.getEntity()).getSpaceKey() : null;
	}
}
