package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.user.User;
import com.alvolor.core.Zen;

import java.util.List;
import java.util.Map;

public class ToggleLabelMacro extends NoBodyMacro {
	public static final String LABEL_PARAM_KEY = "label";
	public static final String TEMPLATE_NAME = "zen/templates/toggle-label.vm";

	@Override
	public synchronized String execute(Map parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);

		// zen:label=The label that will be added to the page when the link is clicked
		// zen:1=Optional username to display the link to
		// zen:2...=Optional additional usernames to display the link to

		if (!hasStringValue(LABEL_PARAM_KEY))
            throw new MacroExecutionException("Label parameter is missing.");
		List<User> users = usersValue();
		// With no users listed, only users who can edit the page see the link; with users listed,
		// only those users see it.
		if (!(users.isEmpty() && !Zen.canEdit(getPage()))) {
			if (!isCurrentUserInUsers())
				return "";
		} else {
			return "";
		}
		return renderTemplate(TEMPLATE_NAME);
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
