/*
 * Serves a requested file from inside the theme plugin's jar rather than the filesystem, by
 * overriding only the stream lookup that the inherited serveFile uses.
 */
package com.alvolor.theme;

import java.io.File;
import java.io.InputStream;

/** This strategy downloads files embedded in a plugin jar.
 */
public class PluginResourceDownloadStrategy extends ResourceDownloadStrategy {
	public PluginResourceDownloadStrategy() {
	}

	public PluginResourceDownloadStrategy(File requestedResource) {
		super(requestedResource);
	}

	@Override
	public InputStream getStreamForDownload() {
		// File paths use backslashes on Windows, but plugin resource paths need forward slashes; a
		// missing resource gives null, which serveFile reports as a DownloadException.
		String path = getRequestedResource().getPath().replace("\\", "/");
		return ThemeResource.getZenPlugin().getResourceAsStream(path);
	}

}
