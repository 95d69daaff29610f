package com.alvolor.theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** This strategy downloads files in the local theme directory on the filesystem.
 */
public class ResourceDownloadStrategy {
	/**
	 * The file is used as-is, so relative paths resolve against the working directory.
	 */
	protected File requestedResource;

	public ResourceDownloadStrategy(File requestedResource) {
		this.requestedResource = requestedResource;
	}

	/**
	 * A missing file throws FileNotFoundException here rather than returning null.
	 */
	public InputStream getStreamForDownload() throws FileNotFoundException {
		return new FileInputStream(getRequestedResource());
	}

	public File getRequestedResource() {
		return requestedResource;
	}
}
