package com.atlassian.confluence.util;

import org.apache.commons.lang.StringEscapeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Stand-in for Confluence's grab-bag of static helpers: HTML and URL encoding and decoding, and
 * the text shown for a failed upload.
 */
public class GeneralUtil
{
	private static final Pattern URL_ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");

	/**
	 * Escapes &amp;, &lt;, &gt;, double and single quotes for use in HTML text or attributes.
	 * Null stays null.
	 */
	public static String htmlEncode(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					result.append("&amp;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case '\'':
					result.append("&#39;");
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Turns HTML entities (named, decimal and hexadecimal) back into the characters they stand
	 * for.
	 */
	public static String unescapeEntities(String text)
	{
		return StringEscapeUtils.unescapeHtml(text);
	}

	/**
	 * Encodes the text for a URL query or path segment, as UTF-8 (a space becomes "+").
	 */
	public static String urlEncode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Decodes URL-encoded UTF-8 text ("+" becomes a space). Null stays null.
	 */
	public static String urlDecode(String text)
	{
		if (text == null)
		{
			return null;
		}
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * True when the text looks URL-encoded, that is holds a "%" followed by two hex digits; text
	 * without one is taken as already decoded, so its "+" signs are kept.
	 */
	public static boolean shouldUrlDecode(String text)
	{
		return text != null && URL_ESCAPE.matcher(text).find();
	}

	/**
	 * The message shown for an upload the multipart parser rejected, with the parser's own
	 * error text.
	 */
	public static String getUploadFileTooLargeMessage(String error)
	{
		return "The upload was rejected, the file may be too large: " + error;
	}
}
