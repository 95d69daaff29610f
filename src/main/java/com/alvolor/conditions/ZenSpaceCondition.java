/*
 * Shows a web item only when Zen.isZen accepts the space from the current web context.
 */
package com.alvolor.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.alvolor.core.Zen;

public class ZenSpaceCondition extends BaseConfluenceCondition {

    protected boolean shouldDisplay(WebInterfaceContext context) {
        return Zen.isZen(context.getSpace());
    }
}
