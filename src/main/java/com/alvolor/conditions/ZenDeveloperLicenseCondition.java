/*
 * Shows a web item only to signed-in users whose email ends in one of two fixed domains, or when a
 * file named enable_development_mode exists in the Zen config location.
 */
package com.alvolor.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.alvolor.core.Zen;

import java.io.File;

public class ZenDeveloperLicenseCondition
    extends BaseConfluenceCondition {

    protected boolean validDeveloperLicense() {
        // The anonymous check comes first, so getUser is only read for a signed-in user, and the
        // file check runs only when neither domain matches.
        return
            ! Zen.isAnonymousUser() &&
                (Zen.getUser().getEmail().endsWith("@devteam.example") ||
                    Zen.getUser().getEmail().endsWith("@themeworks.example") ||
                    secretFileFound());
    }

    protected boolean secretFileFound() {
        return new File(
            Zen.getZenConfigLocation(), "enable_development_mode").exists();
    }

    protected boolean shouldDisplay(WebInterfaceContext context) {
        return validDeveloperLicense();
    }
}
