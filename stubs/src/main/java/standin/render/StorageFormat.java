package standin.render;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.PlainTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionReplacer;
import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Confluence's storage-format reader and writer (XHTML with ac: and ri: elements):
 * reads a body into nodes that know where they sit in the text, reads and writes
 * ac:structured-macro elements as macro definitions, and replaces macros of a body while keeping
 * the rest of the text as it was.
 */
public class StorageFormat
{
	/** HTML elements that may be written without a closing tag. */
	private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("br", "hr", "img", "input", "meta", "link", "col", "area", "base", "param", "wbr"));

	public static final String MACRO = "ac:structured-macro";

	/**
	 * One piece of a storage-format text: an element, or text ("#text"), a CDATA section
	 * ("#cdata") or a comment or declaration ("#comment"), with its place in the text.
	 */
	public static class Node
	{
		private final String name;
		private final int start;
		private final Map<String, String> attributes = new LinkedHashMap<String, String>();
		private final List<Node> children = new ArrayList<Node>();
		private int tagEnd;
		private int innerEnd;
		private int end;
		private String text;

		Node(String aName, int aStart)
		{
			name = aName;
			start = aStart;
		}

		public String getName()
		{
			return name;
		}

		/** The attribute's value with its entities decoded, or null. */
		public String getAttribute(String aName)
		{
			return attributes.get(aName);
		}

		public List<Node> getChildren()
		{
			return children;
		}

		/** Where the node starts in the text. */
		public int getStart()
		{
			return start;
		}

		/** Where an element's start tag ends (its content starts). */
		public int getTagEnd()
		{
			return tagEnd;
		}

		/** Where the node ends in the text. */
		public int getEnd()
		{
			return end;
		}

		/** The text as written for "#text", the content for "#cdata". */
		public String getText()
		{
			return text;
		}

		/** The first child element of that name, or null. */
		public Node child(String aName)
		{
			for (Node child : children)
				if (child.name.equals(aName))
					return child;
			return null;
		}
	}

	/** Reads a storage-format text into its top-level nodes. */
	public static List<Node> parse(String aText) throws XhtmlException
	{
		Node root = new Node("#root", 0);
		Deque<Node> open = new ArrayDeque<Node>();
		open.push(root);
		int i = 0;
		int length = aText.length();
		while (i < length)
		{
			int lt = aText.indexOf('<', i);
			if (lt != i || i + 1 >= length || !(Character.isLetter(aText.charAt(i + 1)) || "/!?".indexOf(aText.charAt(i + 1)) >= 0))
			{
				// Text runs to the next tag; a "<" that starts no tag is part of the text.
				int next = aText.indexOf('<', lt == i ? i + 1 : i);
				int textEnd = next < 0 ? length : next;
				Node text = leaf("#text", i, textEnd);
				text.text = aText.substring(i, textEnd);
				open.peek().children.add(text);
				i = textEnd;
			}
			else if (aText.startsWith("<![CDATA[", i))
			{
				int close = find(aText, "]]>", i, "CDATA section");
				Node cdata = leaf("#cdata", i, close + 3);
				cdata.text = aText.substring(i + 9, close);
				open.peek().children.add(cdata);
				i = close + 3;
			}
			else if (aText.startsWith("<!--", i))
			{
				int close = find(aText, "-->", i + 4, "comment");
				open.peek().children.add(leaf("#comment", i, close + 3));
				i = close + 3;
			}
			else if (aText.startsWith("<!", i) || aText.startsWith("<?", i))
			{
				int close = find(aText, ">", i, "declaration");
				open.peek().children.add(leaf("#comment", i, close + 1));
				i = close + 1;
			}
			else if (aText.startsWith("</", i))
			{
				int close = find(aText, ">", i, "end tag");
				String name = aText.substring(i + 2, close).trim();
				Node element = open.pop();
				if (!element.name.equals(name))
					throw new XhtmlException(element == root ? "Unexpected </" + name + "> at " + i : "<" + element.name + "> at " + element.start + " is closed by </" + name + ">");
				element.innerEnd = i;
				element.end = close + 1;
				i = close + 1;
			}
			else
			{
				Node element = startTag(aText, i);
				open.peek().children.add(element);
				if (element.end > 0)
					i = element.end;
				else
				{
					open.push(element);
					i = element.tagEnd;
				}
			}
		}
		if (open.peek() != root)
			throw new XhtmlException("<" + open.peek().name + "> at " + open.peek().start + " is not closed");
		return root.children;
	}

	private static Node leaf(String aName, int aStart, int anEnd)
	{
		Node node = new Node(aName, aStart);
		node.tagEnd = anEnd;
		node.innerEnd = anEnd;
		node.end = anEnd;
		return node;
	}

	private static int find(String aText, String aMark, int aFrom, String aWhat) throws XhtmlException
	{
		int at = aText.indexOf(aMark, aFrom);
		if (at < 0)
			throw new XhtmlException("The " + aWhat + " at " + aFrom + " is not closed");
		return at;
	}

	/** Reads the start tag at the position; a self-closing or void element gets its end set. */
	private static Node startTag(String aText, int aStart) throws XhtmlException
	{
		int i = aStart + 1;
		int length = aText.length();
		while (i < length && !Character.isWhitespace(aText.charAt(i)) && aText.charAt(i) != '>' && aText.charAt(i) != '/')
			i++;
		Node element = new Node(aText.substring(aStart + 1, i), aStart);
		while (true)
		{
			while (i < length && Character.isWhitespace(aText.charAt(i)))
				i++;
			if (i >= length)
				throw new XhtmlException("The tag <" + element.name + "> at " + aStart + " is not closed");
			if (aText.charAt(i) == '>' || aText.startsWith("/>", i))
				break;
			int nameStart = i;
			while (i < length && "=>/".indexOf(aText.charAt(i)) < 0 && !Character.isWhitespace(aText.charAt(i)))
				i++;
			String name = aText.substring(nameStart, i);
			while (i < length && Character.isWhitespace(aText.charAt(i)))
				i++;
			String value = "";
			if (i < length && aText.charAt(i) == '=')
			{
				i++;
				while (i < length && Character.isWhitespace(aText.charAt(i)))
					i++;
				if (i < length && (aText.charAt(i) == '"' || aText.charAt(i) == '\''))
				{
					int close = find(aText, String.valueOf(aText.charAt(i)), i + 1, "attribute value");
					value = aText.substring(i + 1, close);
					i = close + 1;
				}
				else
				{
					int valueStart = i;
					while (i < length && aText.charAt(i) != '>' && !Character.isWhitespace(aText.charAt(i)))
						i++;
					value = aText.substring(valueStart, i);
				}
			}
			if (name.isEmpty())
				throw new XhtmlException("Bad attribute in <" + element.name + "> at " + aStart);
			element.attributes.put(name, unescape(value));
		}
		boolean selfClosing = aText.charAt(i) == '/';
		element.tagEnd = i + (selfClosing ? 2 : 1);
		if (selfClosing || VOID_ELEMENTS.contains(element.name.toLowerCase()))
		{
			element.innerEnd = element.tagEnd;
			element.end = element.tagEnd;
		}
		return element;
	}

	/** The elements of that name among the nodes and all their descendants, in document order. */
	public static List<Node> elements(List<Node> aNodes, String aName)
	{
		List<Node> found = new ArrayList<Node>();
		for (Node node : aNodes)
		{
			if (node.name.equals(aName))
				found.add(node);
			found.addAll(elements(node.children, aName));
		}
		return found;
	}

	/** The h1 to h6 elements among the nodes and all their descendants, in document order. */
	public static List<Node> headings(List<Node> aNodes)
	{
		List<Node> found = new ArrayList<Node>();
		for (Node node : aNodes)
		{
			if (node.name.matches("h[1-6]"))
				found.add(node);
			found.addAll(headings(node.children));
		}
		return found;
	}

	/** The text inside a node: text with its entities decoded, and CDATA as it is. */
	public static String textOf(Node aNode)
	{
		if (aNode.name.equals("#text"))
			return unescape(aNode.text);
		if (aNode.name.equals("#cdata"))
			return aNode.text;
		StringBuilder text = new StringBuilder();
		for (Node child : aNode.children)
			text.append(textOf(child));
		return text.toString();
	}

	/** The words of a storage-format text without its markup. */
	public static String plainText(String aText)
	{
		String text = aText.replaceAll("(?s)<!\\[CDATA\\[(.*?)\\]\\]>", "$1").replaceAll("(?s)<!--.*?-->", " ").replaceAll("<[^>]*>", " ");
		return unescape(text).replaceAll("\\s+", " ").trim();
	}

	/** Every macro of the text, those inside other macros' bodies too, in document order. */
	public static List<MacroDefinition> macros(String aText) throws XhtmlException
	{
		List<MacroDefinition> macros = new ArrayList<MacroDefinition>();
		for (Node node : elements(parse(aText), MACRO))
			macros.add(toMacroDefinition(node, aText));
		return macros;
	}

	/** The macro definition of an ac:structured-macro element read from the text. */
	public static MacroDefinition toMacroDefinition(Node aMacro, String aText)
	{
		MacroDefinition macro = new MacroDefinition(aMacro.getAttribute("ac:name"));
		for (Node child : aMacro.children)
		{
			if (child.name.equals("ac:parameter"))
			{
				String name = child.getAttribute("ac:name");
				if (name == null || name.isEmpty())
					macro.setDefaultParameterValue(textOf(child));
				else
				{
					macro.getParameters().put(name, textOf(child));
					macro.getTypedParameters().put(name, textOf(child));
				}
			}
			else if (child.name.equals("ac:rich-text-body"))
				macro.setBody(new RichTextMacroBody(aText.substring(child.tagEnd, child.innerEnd)));
			else if (child.name.equals("ac:plain-text-body"))
				macro.setBody(new PlainTextMacroBody(textOf(child)));
		}
		return macro;
	}

	/** The macro written as an ac:structured-macro element. */
	public static String toStorage(MacroDefinition aMacro)
	{
		StringBuilder text = new StringBuilder("<" + MACRO + " ac:name=\"" + escape(aMacro.getName()) + "\">");
		if (aMacro.getDefaultParameterValue() != null)
			text.append(parameter("", aMacro.getDefaultParameterValue()));
		for (Map.Entry<String, String> entry : aMacro.getParameters().entrySet())
			if (entry.getValue() != null)
				text.append(parameter(entry.getKey(), entry.getValue()));
		MacroBody body = aMacro.getBody();
		if (body instanceof PlainTextMacroBody)
			text.append("<ac:plain-text-body><![CDATA[").append(body.getBody()).append("]]></ac:plain-text-body>");
		else if (body != null)
			text.append("<ac:rich-text-body>").append(body.getBody() == null ? "" : body.getBody()).append("</ac:rich-text-body>");
		return text.append("</" + MACRO + ">").toString();
	}

	private static String parameter(String aName, String aValue)
	{
		return "<ac:parameter ac:name=\"" + escape(aName) + "\">" + escape(aValue) + "</ac:parameter>";
	}

	/**
	 * The text with each macro, outer ones first, replaced by the replacer's answer. A macro that
	 * the replacer gives back as written keeps its text, and the macros in its body are offered
	 * in turn.
	 */
	public static String replaceMacros(String aText, MacroDefinitionReplacer aReplacer) throws XhtmlException
	{
		Node root = new Node("#root", 0);
		root.children.addAll(parse(aText));
		root.end = aText.length();
		StringBuilder result = new StringBuilder();
		replaceMacros(aText, root, aReplacer, result);
		return result.toString();
	}

	private static void replaceMacros(String aText, Node aNode, MacroDefinitionReplacer aReplacer, StringBuilder aResult) throws XhtmlException
	{
		if (aNode.name.equals(MACRO))
		{
			MacroDefinition macro = toMacroDefinition(aNode, aText);
			String replacement = aReplacer.replace(macro);
			if (!replacement.equals(toStorage(macro)))
			{
				aResult.append(replacement);
				return;
			}
		}
		int at = aNode.start;
		for (Node child : aNode.children)
		{
			aResult.append(aText, at, child.start);
			replaceMacros(aText, child, aReplacer, aResult);
			at = child.end;
		}
		aResult.append(aText, at, aNode.end);
	}

	/** Text made safe for storage format: &amp;, &lt;, &gt; and &quot; escaped. */
	public static String escape(String aText)
	{
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Text with its entities (named, decimal and hexadecimal) decoded. */
	public static String unescape(String aText)
	{
		return StringEscapeUtils.unescapeHtml(aText);
	}
}
