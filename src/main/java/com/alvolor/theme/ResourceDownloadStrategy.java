/*
 * Copies one requested file to an HTTP response, reading it from the local filesystem by default.
 * Subclasses change where the bytes come from by overriding getStreamForDownload, while
 * serveFile's copy loop stays the same. The file must be set, through the constructor or
 * setRequestedResource, before serveFile is called.
 */
package com.alvolor.theme;

import com.atlassian.plugin.servlet.DownloadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** This strategy downloads files in the local theme directory on the filesystem.
 */
public class ResourceDownloadStrategy {
	protected File requestedResource;

	public ResourceDownloadStrategy() {
	}

	public ResourceDownloadStrategy(File requestedResource) {
		this.requestedResource = requestedResource;
	}

	public void setRequestedResource(File requestedResource) {
		this.requestedResource = requestedResource;
	}

	/**
	 * Copies the resource to the response; a resource that cannot be found is a DownloadException.
	 */
	public void serveFile(HttpServletRequest aRequest, HttpServletResponse aResponse) throws DownloadException, IOException {
		InputStream in = getStreamForDownload();
		// A null stream is how subclasses signal a missing resource; the file-based lookup instead
		// throws FileNotFoundException, which passes out as an IOException.
		if (in == null) throw new DownloadException("Resource not found: " + getRequestedResource());
		try {
			OutputStream out = aResponse.getOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1; the response stream is written but not
			// closed here.
			for (int count; (count = in.read(buffer)) != -1;) out.write(buffer, 0, count);
		}
		finally {
			// The input is closed even when writing to the response fails.
			in.close();
		}
	}

	public InputStream getStreamForDownload() throws FileNotFoundException {
		return new FileInputStream(getRequestedResource());
	}

	public File getRequestedResource() {
		return requestedResource;
	}
}
