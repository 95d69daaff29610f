/*
 * Renders an inline link to a space's blog, with link text from the first unnamed parameter or
 * 'Blog'. The space comes from the 'space' key when it is given and from the current space
 * otherwise. A key that names no space stops rendering with an error.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.GeneralUtil;
import com.alvolor.core.Zen;

import java.util.Map;

public class BlogLinkMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/blog-link.vm";
    public static final String SPACEKEY_PARAM = "space";

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Methods

    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // The link text is taken unescaped.
        velocityContextAdd("text", stringValueUnescaped("0", "Blog"));

        Space space = Zen.getSpace(stringValue(SPACEKEY_PARAM));

        // A null space when a key was given means the key is unknown. A null space with no key
        // just lets the default apply below.
        if (space == null && hasStringValue(SPACEKEY_PARAM)) {
            throw new MacroExecutionException("Invalid space key provided: '" + stringValue(SPACEKEY_PARAM) + "'");
        }

        if (space == null) {
            space = getSpace();
        }

        // Example: key 'DOC' gives the context path followed by /display/blog-DOC, with the key
        // HTML-encoded.
        velocityContextAdd("url", Zen.getContextPath() + "/display/blog-" + GeneralUtil.htmlEncode(space.getKey()));

        return renderTemplate(TEMPLATE_NAME);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Macro Properties

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }


}
