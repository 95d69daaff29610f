/*
 * Confluence basic theme that shows the space sidebar only when Confluence reports version 5.0 or
 * later.
 */
package com.alvolor.theme;

import com.alvolor.core.Zen;

public class BasicTheme extends com.atlassian.confluence.themes.BasicTheme {
	@Override
	public boolean hasSpaceSideBar() {
		return Zen.isConfluenceVersionAtLeast("5.0");
	}
}
