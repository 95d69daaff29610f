/*
 * Shows its body, a menu link, only to users who can read at least one of the listed spaces, and
 * tags the first anchor with those space keys. The list comes from the unnamed first parameter; if
 * no listed space is readable, the macro returns an empty string. The keys are attribute-escaped
 * before being written into a single-quoted data-space-keys attribute. An outer paragraph is then
 * removed so that the link stays inline.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenString;

import java.util.Map;
import java.util.regex.Matcher;

public class MenuLinkMacro extends ZenBaseMacro {

    public MenuLinkMacro() {
    }

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        String spaces = stringValue("0", "");
        //check page view permission in a space, white space is not included in checking.
        String spacekeyList[] = spaces.split("\\s*,\\s*|\\s+");
        boolean canView = false;

        for (String key : spacekeyList) {
            if (Zen.canReadSpace(key)) {
                canView = true;
                break;
            }
        }

        if (!canView) {
            return "";
        }
        if (Zen.isSet(spaces)) {
            // Only the first "<a " tag gets the attribute. quoteReplacement keeps any $ or
            // backslash in the keys from being read as group references.
            body = body.replaceFirst("<a\\s", Matcher.quoteReplacement("<a data-space-keys='" + escapeAttribute(spaces) + "' "));
        }
        return ZenString.removeOuterParagraph(body);
    }

    private static String escapeAttribute(String value) {
        // & is replaced first so that the entities added after it are not escaped again; the
        // single quote must be escaped because the attribute value is single-quoted.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.INLINE;
    }

    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
