package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.alvolor.util.ZenString;

import java.util.Map;

public class WrapMacro extends ZenBaseMacro {
    public static final String TEMPLATE_NAME = "zen/templates/wrap.vm";
    public static final String TAG_PARAM = "tag";
    public static final String BORDER_SIDE_PARAM = "border-side";
    public static final String BORDER_ALL = "all";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        super.execute(parameters, body, conversionContext);

        // zen:tag=The HTML tag to wrap the contents in
        // zen:...anyotherparameters=All other optional parameters considered
        // HTML attribute/CSS style, e.g. 'margin'
        // zen:border-side=Optional side the border style applies to; 'all' clears it so the border applies to every side
        // if span tag specified the outer paragraph of the body is removed

        if (stringValue(TAG_PARAM).equalsIgnoreCase("span"))
            velocityContextAdd("body", ZenString.removeOuterParagraph(body));

        // "all" clears the side so the border applies to every side; the check is case-sensitive.
        if (BORDER_ALL.equals(stringValue(BORDER_SIDE_PARAM)))
            velocityContextAdd(BORDER_SIDE_PARAM, null);
        return renderTemplate(TEMPLATE_NAME);
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
