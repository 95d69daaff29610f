/*
 * Lists the page's attachments by name, ignoring case, each with its size in bytes. Every
 * parameter is ignored, so Confluence's patterns, sorting and other-page options have no effect
 * here.
 */
package standin.render.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import standin.render.StorageFormat;
import standin.render.ViewRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Confluence's attachments macro: the files attached to the page, by name, each a
 * download link with its size.
 */
public class AttachmentsMacro extends HostMacro
{
	public String execute(Map<String, String> aParameters, String aBody, ConversionContext aContext) throws MacroExecutionException
	{
		AbstractPage page = page(aContext);
		if (page == null)
			throw new MacroExecutionException("The attachments macro lists the files of a page");
		List<Attachment> attachments = new ArrayList<Attachment>(page.getAttachments());
		if (attachments.isEmpty())
			return "<div class=\"attachments\"><p>No files are attached to this page.</p></div>";
		Collections.sort(attachments, new Comparator<Attachment>()
		{
			public int compare(Attachment a, Attachment b)
			{
				return a.getFileName().compareToIgnoreCase(b.getFileName());
			}
		});
		StringBuilder html = new StringBuilder("<div class=\"attachments\"><ul>");
		for (Attachment attachment : attachments)
			html.append("<li><a href=\"").append(StorageFormat.escape(ViewRenderer.contextPath() + attachment.getDownloadPath())).append("\">")
					.append(StorageFormat.escape(attachment.getFileName())).append("</a> <span class=\"details\">")
					.append(attachment.getFileSize()).append(" bytes</span></li>");
		return html.append("</ul></div>").toString();
	}
}
