/*
 * Splits the text at macro tags, turns each macro into storage format through StorageFormat and
 * converts the text between macros block by block, then line by line for links and emphasis.
 * Unlike Confluence's converter it has no tables, strikethrough or underline, and it reads
 * {{word}} as a macro named word rather than as monospace text.
 */
package standin.render;

import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.renderer.links.GenericLinkParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Confluence's wiki markup to storage format conversion, for the markup the plug-in
 * writes: {name:a=b|c=d}body{name} macros (a value without a name is the unnamed parameter; a
 * macro without its closing tag has no body), h1. to h6. headings, paragraphs (lines joined by
 * line breaks), one-level * and # lists, ----, *bold*, _italic_ and [alias|link] links to pages,
 * attachments, anchors and URLs.
 */
public class WikiMarkup
{
	private static final Pattern MACRO = Pattern.compile("\\{([A-Za-z][A-Za-z0-9_-]*)(?::([^}]*))?\\}");
	private static final Pattern HEADING = Pattern.compile("h([1-6])\\.\\s*(.*)");
	private static final Pattern LIST_ITEM = Pattern.compile("([*#])\\s+(.*)");
	private static final Pattern LINK = Pattern.compile("\\[([^\\[\\]]+)\\]");

	public static String toStorage(String aWikiMarkup)
	{
		String wiki = aWikiMarkup.replace("\r\n", "\n");
		StringBuilder storage = new StringBuilder();
		Matcher macroTag = MACRO.matcher(wiki);
		int at = 0;
		while (macroTag.find(at))
		{
			blocks(wiki.substring(at, macroTag.start()), storage);
			MacroDefinition macro = new MacroDefinition(macroTag.group(1));
			if (macroTag.group(2) != null)
				parameters(macroTag.group(2), macro);
			String closingTag = "{" + macroTag.group(1) + "}";
			int closing = wiki.indexOf(closingTag, macroTag.end());
			if (closing >= 0)
			{
				// Every macro body is converted again as rich text, including code and noformat,
				// whose bodies Confluence keeps as plain text.
				macro.setBody(new RichTextMacroBody(toStorage(wiki.substring(macroTag.end(), closing))));
				at = closing + closingTag.length();
			}
			else
				at = macroTag.end();
			storage.append(StorageFormat.toStorage(macro));
		}
		blocks(wiki.substring(at), storage);
		return storage.toString();
	}

	/** Reads "a=b|c=d" into the macro; a part without "=" is the unnamed parameter. */
	private static void parameters(String aText, MacroDefinition aMacro)
	{
		for (String part : aText.split("\\|"))
		{
			int equals = part.indexOf('=');
			if (equals < 0)
			{
				if (!part.trim().isEmpty())
					aMacro.setDefaultParameterValue(part.trim());
			}
			else
			{
				String name = part.substring(0, equals).trim();
				aMacro.getParameters().put(name, part.substring(equals + 1).trim());
				aMacro.getTypedParameters().put(name, part.substring(equals + 1).trim());
			}
		}
	}

	/** Headings, lists, rules and paragraphs of text that holds no macro. */
	private static void blocks(String aText, StringBuilder aStorage)
	{
		List<String> paragraph = new ArrayList<String>();
		String list = null;
		for (String line : aText.split("\n"))
		{
			String text = line.trim();
			Matcher heading = HEADING.matcher(text);
			Matcher item = LIST_ITEM.matcher(text);
			if (text.isEmpty() || heading.matches() || item.matches() || text.equals("----"))
				paragraph(paragraph, aStorage);
			String itemList = item.matches() ? (item.group(1).equals("*") ? "ul" : "ol") : null;
			if (list != null && !list.equals(itemList))
			{
				aStorage.append("</").append(list).append(">");
				list = null;
			}
			if (heading.matches())
				aStorage.append("<h").append(heading.group(1)).append(">").append(inline(heading.group(2))).append("</h").append(heading.group(1)).append(">");
			else if (itemList != null)
			{
				if (list == null)
					aStorage.append("<").append(itemList).append(">");
				list = itemList;
				aStorage.append("<li>").append(inline(item.group(2))).append("</li>");
			}
			else if (text.equals("----"))
				aStorage.append("<hr/>");
			else if (!text.isEmpty())
				paragraph.add(text);
		}
		paragraph(paragraph, aStorage);
		if (list != null)
			aStorage.append("</").append(list).append(">");
	}

	private static void paragraph(List<String> aLines, StringBuilder aStorage)
	{
		if (aLines.isEmpty())
			return;
		aStorage.append("<p>");
		for (int i = 0; i < aLines.size(); i++)
			aStorage.append(i == 0 ? "" : "<br/>").append(inline(aLines.get(i)));
		aStorage.append("</p>");
		aLines.clear();
	}

	/** Links, bold and italic in a line of text; the rest escaped. */
	private static String inline(String aText)
	{
		StringBuilder storage = new StringBuilder();
		Matcher link = LINK.matcher(aText);
		int at = 0;
		while (link.find())
		{
			storage.append(emphasis(aText.substring(at, link.start())));
			storage.append(link(link.group(1)));
			at = link.end();
		}
		return storage.append(emphasis(aText.substring(at))).toString();
	}

	private static String emphasis(String aText)
	{
		return StorageFormat.escape(aText)
				.replaceAll("(?<![\\w*])\\*(?=\\S)(.*?\\S)\\*(?![\\w*])", "<strong>$1</strong>")
				.replaceAll("(?<!\\w)_(?=\\S)(.*?\\S)_(?!\\w)", "<em>$1</em>");
	}

	private static String link(String aLinkText)
	{
		GenericLinkParser link = new GenericLinkParser(aLinkText);
		String alias = link.getLinkBody();
		if (link.isExternal())
			return "<a href=\"" + StorageFormat.escape(link.getNotLinkBody()) + "\">" + StorageFormat.escape(alias == null ? link.getNotLinkBody() : alias) + "</a>";
		String page = link.getDestinationTitle() == null ? "" : "<ri:page ri:content-title=\"" + StorageFormat.escape(link.getDestinationTitle()) + "\""
				+ (link.getSpaceKey() == null ? "" : " ri:space-key=\"" + StorageFormat.escape(link.getSpaceKey()) + "\"") + "/>";
		String resource;
		if (link.getAttachmentName() != null)
			resource = "<ri:attachment ri:filename=\"" + StorageFormat.escape(link.getAttachmentName()) + "\">" + page + "</ri:attachment>";
		else if (link.getDestinationTitle() == null && link.getSpaceKey() != null)
			resource = "<ri:space ri:space-key=\"" + StorageFormat.escape(link.getSpaceKey()) + "\"/>";
		else
			resource = page;
		return "<ac:link" + (link.getAnchor() == null ? "" : " ac:anchor=\"" + StorageFormat.escape(link.getAnchor()) + "\"") + ">" + resource
				+ (alias == null ? "" : "<ac:plain-text-link-body><![CDATA[" + alias + "]]></ac:plain-text-link-body>") + "</ac:link>";
	}
}
