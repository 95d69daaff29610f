package com.alvolor.util;

import com.atlassian.confluence.util.zip.FileUnzipper;
import com.atlassian.confluence.util.zip.StreamUnzipper;
import com.atlassian.confluence.util.zip.Unzipper;
import com.atlassian.core.util.FileUtils;
import com.alvolor.core.Zen;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

/** A zip file that is extracted into a target directory */
public class ZipFile {

	/** Create a zip file */
	public static void createZipFile(File aDirectory, File aZipFile) throws Exception {
		FileUtils.createZipFile(aDirectory, aZipFile);
	}

	protected File zipFile;
	protected File targetDirectory;
	protected List<ZipEntry> entries;
	protected List<ZipEntry> rootEntries;
	StreamUnzipper streamer;
	Unzipper unzipper;

	public ZipFile(File aZipFile) throws IOException {
		// Default target is the zip's own directory, which setTargetDirectory keeps as it is.
		this(aZipFile, new File(aZipFile.getParent()));
	}

	public ZipFile(File aZipFile, File aTargetDirectory) throws IOException {
		zipFile = aZipFile;
		setTargetDirectory(aTargetDirectory);
	}

	public void extractAll() throws IOException {
		for (ZipEntry entry : getEntries()) {
			// Entries come from one pass over the stream, but each is extracted through a separate
			// file-based unzipper by name.
			getUnzipper().unzipFileInArchive(entry.getName());
		}
	}

	public long getCheckSum() throws IOException
	{ return ZenFile.getCheckSum(getZipFile());
	}

	public List<ZipEntry> getEntries() {
		if (entries == null) {
			try {
				entries = new ArrayList<>();
				for (ZipEntry entry : getStreamUnzipper().entries()) {
					// Subversion metadata and macOS resource-fork entries are skipped by substring
					// match anywhere in the name.
					if (!entry.getName().contains(".svn") && !entry.getName().contains("__MACOSX"))
						entries.add(entry);
				}
			} catch (Exception ex) {
				Zen.logError("Failed to read entries in zip file: " + getZipFile().getName(), ex);
				// On failure no partly filled list is kept for a later call.
				entries = null;
				return new ArrayList<>();
			}
		}
		return entries;
	}

	public String getFileName()
	{ return getZipFile().getName();
	}

	protected StreamUnzipper getStreamUnzipper() throws FileNotFoundException {
		if (streamer == null) {
			// The stream stays open and is created once, so it can be read only once; entries
			// caches the result.
			streamer = new StreamUnzipper(new BufferedInputStream(new FileInputStream(getZipFile())), getTargetDirectory());
		}
		return streamer;
	}

	public File getTargetDirectory()
	{ return targetDirectory;
	}

	protected Unzipper getUnzipper() {
		if (unzipper == null) {
			unzipper = new FileUnzipper(getZipFile(), getTargetDirectory());
		}
		return unzipper;
	}

	public File getZipFile()
	{ return zipFile;
	}

	protected void setTargetDirectory(File aTargetDirectory) throws IOException {
		targetDirectory = aTargetDirectory;
		// Clears any existing contents before recreating, so extraction always starts from an
		// empty directory; the zip's own directory is never cleared.
		if (!targetDirectory.equals(zipFile.getParentFile())) FileUtils.recursiveDelete(targetDirectory);
		ZenFile.ensurePathExists(targetDirectory);
	}
}
