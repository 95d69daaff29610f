package com.alvolor.util;

import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.util.PropertyUtils;
import com.atlassian.spring.container.ContainerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * Static helpers for file names, reading and writing text, and copying or removing files and
 * directory trees. Text is read and written as UTF-8.
 */
public class ZenFile
{
	/**
	 * Lets the current user download a file of Confluence's temporary folder at the path that
	 * prepareDownloadPath gives.
	 */
	public static void allowUserToDownload(File file)
	{
		// The permission goes to the user bound to the current thread, so this has to run on that
		// user's request thread.
		getImportExportManager().allowUserToDownload(AuthenticatedUserThreadLocal.get(), file);
	}

	/**
	 * Copies a file, or a directory with everything below it, to the target. A directory's
	 * contents are copied into the target directory, which is created when missing; files that
	 * are already there are overwritten.
	 */
	public static void copy(File source, File target) throws IOException
	{
		if (source.isDirectory())
		{
			// The target directory is made before any child is copied, because each child's file
			// is opened inside it.
			ensurePathExists(target);
			for (File child : source.listFiles())
				copy(child, new File(target, child.getName()));
			return;
		}
		// A single file needs its target's parent to exist already, since that directory is not
		// created here. writeInputStream closes the stream opened here, even when writing fails.
		writeInputStream(new FileInputStream(source), target);
	}

	/**
	 * Creates the directory and any missing parents. Fails when the directory cannot be made.
	 */
	public static void ensurePathExists(File directory) throws IOException
	{
		// isDirectory is checked first because mkdirs returns false for a directory that already
		// exists. A plain file at that path also fails, since it is not a directory and cannot be
		// made one.
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new IOException("Unable to create directory: " + directory.getAbsolutePath());
	}

	/**
	 * Returns the text after the last dot of the file's name, or "" when there is none.
	 */
	public static String fileExtension(File file)
	{
		return fileExtension(file.getName());
	}

	/**
	 * Returns the text after the last dot of the name, without the dot: "logo.png" gives "png"
	 * and "logo" gives "".
	 */
	public static String fileExtension(String filename)
	{
		int dot = extensionDot(filename);
		// "archive.tar.gz" gives "gz", ".profile" gives "profile", and "a/b.c/d" gives "" because
		// that dot lies in a directory part.
		return dot < 0 ? "" : filename.substring(dot + 1);
	}

	/**
	 * Returns the file's name with its extension replaced: "home.gif" with "png" gives "home.png".
	 */
	public static String fileWithExtension(File file, String extension)
	{
		return fileWithExtension(file.getName(), extension);
	}

	/**
	 * Returns the name with its extension replaced, or added when it has none.
	 */
	public static String fileWithExtension(String filename, String extension)
	{
		// Only the last extension is replaced: "archive.tar.gz" with "zip" gives
		// "archive.tar.zip". An empty extension leaves a trailing dot, as in "logo.".
		return nameWithoutExtension(filename) + "." + extension;
	}

	/** A file of that name in Confluence's temporary folder. */
	public static File getConfluenceTempDirectoryPath(String name)
	{
		// The home directory is looked up in the container on every call. The temp folder is not
		// created here.
		String home = ((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getConfluenceHome();
		return new File(new File(home, "temp"), name);
	}

	/**
	 * Returns a CRC-32 checksum of the file's bytes.
	 */
	public static long getCheckSum(File file) throws IOException
	{
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(file);
		try
		{
			// The file is read in 8 KB chunks so it is never held whole in memory. Only the count
			// bytes that read filled go into the checksum.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				crc.update(buffer, 0, count);
		}
		finally
		{
			in.close();
		}
		// A CRC-32 is unsigned, so the value lies between 0 and 2^32 - 1.
		return crc.getValue();
	}

	/**
	 * Returns the file's name without its extension.
	 */
	public static String nameWithoutExtension(File file)
	{
		return nameWithoutExtension(file.getName());
	}

	/**
	 * Returns the name without its last dot and what follows: "logo.png" gives "logo".
	 */
	public static String nameWithoutExtension(String filename)
	{
		int dot = extensionDot(filename);
		// ".profile" gives "" because its leading dot counts as the start of the extension.
		return dot < 0 ? filename : filename.substring(0, dot);
	}

	/** The download path, below the context path, of a file of Confluence's temporary folder. */
	public static String prepareDownloadPath(String path)
	{
		return getImportExportManager().prepareDownloadPath(path);
	}

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	public static String readFile(File file) throws IOException
	{
		return readInputStream(new FileInputStream(file));
	}

	/**
	 * Reads the file at the given path as UTF-8 text.
	 */
	public static String readFile(String path) throws IOException
	{
		return readFile(new File(path));
	}

	/**
	 * Reads the rest of the stream as UTF-8 text and closes it.
	 */
	public static String readInputStream(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			copyStream(in, bytes);
		}
		finally
		{
			in.close();
		}
		// The bytes are decoded once, as a whole, so a multi-byte UTF-8 character that spans two
		// reads stays intact.
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Loads a properties file. A file that is missing or cannot be read gives empty properties.
	 */
	public static Properties readProperties(File file)
	{
		try
		{
			// The isFile check sends a missing path or a directory to empty properties before any
			// stream is opened. The catch covers a file that cannot be opened for reading after
			// the check.
			return file.isFile() ? PropertyUtils.getPropertiesFromStream(new FileInputStream(file)) : new Properties();
		}
		catch (FileNotFoundException ex)
		{
			return new Properties();
		}
	}

	/**
	 * Deletes the file, or the directory with everything in it. A missing file is left alone.
	 */
	public static void removeFile(File file)
	{
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because a directory that still holds entries cannot be deleted.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				removeFile(child);
		}
		file.delete();
	}

	/**
	 * The platform's name separator, "/" or "\".
	 */
	public static String separator()
	{
		return File.separator;
	}

	/**
	 * Writes the text to the file as UTF-8, replacing what was there.
	 */
	public static void write(String contents, File file) throws IOException
	{
		// FileOutputStream empties an existing file first. Closing in finally flushes the
		// encoder's buffered bytes and releases the file even when write fails.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try
		{
			writer.write(contents);
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * Writes the rest of the stream to the file, replacing what was there, and closes the stream.
	 */
	public static void writeInputStream(InputStream in, File file) throws IOException
	{
		// The outer finally closes the input even when the output file cannot be opened.
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				copyStream(in, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Closes neither stream; they stay owned by the caller.
	 */
	protected static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
	}

	/**
	 * The index of the dot that starts the extension, or -1. A dot in a directory part of a path
	 * does not count.
	 */
	protected static int extensionDot(String filename)
	{
		int dot = filename.lastIndexOf('.');
		// Both separators count on every platform: "dir.v2/logo" gives -1. With no separator,
		// slash is -1, so a dot at index 0 still counts.
		int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		return dot > slash ? dot : -1;
	}

	protected static ImportExportManager getImportExportManager()
	{
		return (ImportExportManager) ContainerManager.getComponent("importExportManager");
	}
}
