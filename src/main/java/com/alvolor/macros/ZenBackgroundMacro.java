package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.core.Zen;

import java.util.Map;

public class ZenBackgroundMacro extends NoBodyMacro {
    public static final String TEMPLATE_NAME = "zen/templates/zen-background.vm";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // zen:color=Hex color (with or without hash) like 'aa0000' or 'transparent'
        // zen:image=The name of an image attachment in the current page
        // The image must be attached to the page, not referenced via any other
        // protocol.
        // zen:position=Optional position CSS like 'center center', 'top left' (default is 'center top')
        // zen:repeat=Optional repeat control css, e.g. 'repeat',
        // 'repeat-x' (default is 'no-repeat')

        if (hasStringValue("image") && !Zen.pageHasAttachment(getPage(), stringValue("image")))
            throw new MacroExecutionException("Unable to locate specified image '" + stringValue("image")
                    + "' attached to current page.");

        // Defaults apply only to absent parameters, so the template always gets a color, position
        // and repeat.
        setDefaultColorParameter("color", "transparent");
        setDefaultParameter("position", "center top");
        setDefaultParameter("repeat", "no-repeat");

        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
