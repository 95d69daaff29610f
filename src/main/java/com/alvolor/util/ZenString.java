/*
 * Static string helpers for splitting, stripping tags and paragraphs, Base64 and key=value text
 * conversion, and title casing, with no shared state. Every split variant funnels into
 * split(String, String), which trims the input, splits it by regex, drops empty pieces and
 * unescapes entities in each; sortSplit then orders that list case-insensitively.
 */
package com.alvolor.util;

import com.atlassian.confluence.util.GeneralUtil;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.WordUtils;

/** Utilities for string manipulation */
public class ZenString {

	/**
	 * Puts a newline after each full chunk, so "abcdefg" with 3 gives "abc\ndef\ng"; input of
	 * exactly chunkSize characters gets no newline.
	 */
	public static String chunk(String aString, int chunkSize) {
		StringBuilder builder = new StringBuilder();
		while (aString.length() > chunkSize) {
			builder.append(aString.substring(0, chunkSize));
			builder.append("\n");
			aString = aString.substring(chunkSize);
		}
		builder.append(aString);
		return builder.toString();
	}

	/**
	 * Given a String which may or may not be already URL-decoded, use a heuristic to decide which
	 * string to return. If it appears that the input is already URL-decoded (i.e. there are
	 * no encoded variables), then it is unsafe to perform URL-decoding - eg
	 * the plus signs in a page title would be decoded to spaces.
	 * @param str The input string, which may or may not be URL-encoded.
	 * @return The decoded string if the input appears to be already encoded; otherwise the input string.
	 */
	public static String decodeURL(String str) {
		return (GeneralUtil.shouldUrlDecode(str) ? GeneralUtil.urlDecode(str) : str);
	}

	public static String ensureOuterParagraph(String aString, boolean yesIt) {
		// The greedy group spans from the first opening p tag to the last closing one, and since
		// dot does not cross line breaks, a paragraph covering several lines is left wrapped.
		aString = aString.trim().replaceAll("<[pP]>(.*)</[pP]>", "$1");
		return yesIt ? "<p>" + aString + "</p>" : aString;
	}

	public static String ensureStartsWith(String aString, String aPrefix) {
		return (aString.startsWith(aPrefix)) ? aString : aPrefix + aString;
	}

	public static boolean equal(String aString, String otherString) {
		// Two nulls count as equal; a null and a non-null never do.
		if (aString == null) return (otherString == null);
		return aString.equals(otherString);
	}

	public static String formatProperties(Properties aProperties) {
		StringBuilder builder = new StringBuilder();
		for (Object key : aProperties.keySet()) {
			builder.append(key);
			builder.append("=");
			builder.append(aProperties.get(key));
			builder.append("\n");
		}
		return builder.toString();
	}

	public static String fromBytes(byte[] aBytes) {
		return new String(Base64.encodeBase64(aBytes));
	}

	public static Properties getProperties(String aString) {
		Properties properties = new Properties();
		List<String> lines = split(aString, "\n");
		for (String line : lines) {
			// Splits at the first equals sign only, so "a=b=c" gives key "a" and value "b=c";
			// lines without one are skipped. Lines arrive trimmed and entity-unescaped from split.
			int spot = line.indexOf("=");
			if (spot != -1) properties.put(line.substring(0, spot), line.substring(spot + 1));
		}
		return properties;
	}

	public static InputStream inputStream(String string) {
		// Encodes as UTF-8 regardless of the platform default, unlike toBytes.
		return new ByteArrayInputStream(string.getBytes(Charset.forName("UTF-8")));
	}

	public static String removeOuterParagraph(String aString) {
		return aString.trim().replaceAll("<[pP]>(.*)</[pP]>", "$1");
	}

	public static String removeTags(String aString) {
		// Each match runs from a letter-led tag name up to the first closing angle bracket.
		return aString.replaceAll("<[A-Za-z]+[^>]*>", "");
	}

	public static String removeWhiteSpace(String aString) {
		// Null gives an empty string rather than null.
		if (aString == null) return "";
		return aString.replaceAll("\\s", "");
	}


	public static List<String> sortSplit(String aString, String aPattern) {
		List<String> values = split(aString, aPattern);
		Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
		return values;
	}

	public static List<String> split(String aString)
	{ return split(aString,"\\s+");
	}

	public static List<String> split(String aString, String aPattern) {
		ZenList array = new ZenList();
		// Input that TextUtils.stringSet rejects yields an empty list, never null.
		if(!TextUtils.stringSet(aString)) return array;

		aString = aString.trim();
		ZenList argumentArray = new ZenList(aString.split(aPattern));
		Iterator i = argumentArray.iterator();
		while (i.hasNext()) {
			String value = (String) i.next();
			// Empty pieces are dropped, so "a,,b" split by commas gives [a, b].
			if(TextUtils.stringSet(value))
				array.add(unescape(value.trim()));
		}
		return array;
	}

	public static List<String> splitCommaSeparated(String aString)
	{ return split(aString,"\\s*,\\s*");
	}

	public static List<String> splitCommaOrSpaceSeparated(String aString)
	{ return split(aString,"[\\s,]+");
	}

	public static String titleize(String aString) {
		if (aString == null) return aString;

		// Inserts a space before each capital that follows a non-capital, so "pageTitle" becomes
		// "page Title" and then "Page Title"; capitalizeFully lowers the rest, so "HTMLPage"
		// becomes "Htmlpage", and hyphens also start words, as in "My-Page".
		Pattern pattern = Pattern.compile("([^A-Z])([A-Z])");
		Matcher matcher = pattern.matcher(aString);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(buffer, "$1 $2");
		}
		matcher.appendTail(buffer);
		char[] delimiters = {' ', '-'};
		return WordUtils.capitalizeFully(buffer.toString(), delimiters);
	}

	public static byte[] toBytes(String aString) {
		// getBytes here uses the platform default charset.
		return Base64.decodeBase64(aString.getBytes());
	}

	public static String trimToNull(String aString) {
		return (Zen.isSet(aString)) ? aString.trim() : null;
	}

	public static String unescape(String aString) {
		return GeneralUtil.unescapeEntities(aString);
	}
}
