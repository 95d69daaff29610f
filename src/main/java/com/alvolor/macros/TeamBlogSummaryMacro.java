/*
 * For each listed user, finds the latest blog post in that user's personal space and renders the
 * results inline.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.user.User;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenList;

import java.util.Map;

public class TeamBlogSummaryMacro extends NoBodyMacro {
	public static final String TEMPLATE_NAME = "zen/templates/team-blog-summary.vm";

	@Override
	public synchronized String execute(Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);

		// zen:1=The username to display a recent blog post for
		// zen:2...=Optional further usernames

		ZenList posts = new ZenList();
		for (User user : usersValue()) {
			BlogPost post = Zen.findLatestBlogPost(Zen.getPersonalSpaceKey(user));
			if (post != null)
				posts.add(post);
			else
				posts.add(user);
		}
		velocityContextAdd("posts", posts);

		return renderTemplate(TEMPLATE_NAME);
	}

	@Override
	public Macro.OutputType getOutputType() {
		return Macro.OutputType.INLINE;
	}
}
