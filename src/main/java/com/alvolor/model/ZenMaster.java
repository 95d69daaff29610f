package com.alvolor.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.ZenThemeSettings;

public class ZenMaster {
	
	/**
	 * Returns null when no site master space key is configured in the theme settings.
	 */
	public static Space getSiteMasterSpace() {
		String key = ZenThemeSettings.getSiteMasterSpaceKey();
		return key == null ? null : Zen.getSpace(key);
	}
	
	/**
	 * True only for pages whose title is exactly ".zen.master" or ".zen.blog.master".
	 */
	public static boolean isZenMaster(AbstractPage page) {
		return  Zen.isPage(page)
			&& (".zen.master".equals(page.getTitle()) || ".zen.blog.master".equals(page.getTitle()));
	}

}
