/*
 * Feeds the live-search template with several spaces at once. The spaceKeys value is split on
 * commas or spaces, and each key is kept only if Zen.isSpace accepts it. The kept keys go to the
 * template as one space-separated "where" string. Their names, joined with ", ", go in as the name
 * of a new Space under "additional". For example, "DOC, bogus HR" gives "DOC HR" when bogus is not
 * a space.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveSearchMultiSpaceMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "templates/extra/livesearch/livesearchmacro.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(parameters, body, context);

        List<String> spaceKeys = new ArrayList<String>();
        List<String> spaceNames = new ArrayList<String>();

        for (String spaceKey : ZenString.splitCommaOrSpaceSeparated(stringValue("spaceKeys"))) {
            if (Zen.isSpace(spaceKey)) {
                spaceKeys.add(spaceKey);
                spaceNames.add(Zen.getSpaceName(spaceKey));
            }
        }

        velocityContextAdd("where", new ZenList(spaceKeys).join(" "));
        // A new Space carries the joined names, so the template can read them where it reads a
        // single space's name.
        Space space = new Space();
        space.setName(new ZenList(spaceNames).join(", "));
        velocityContextAdd("additional", space);

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public TokenType getTokenType(Map parameters, String body, RenderContext renderContext) {
        return TokenType.INLINE;
    }
}
