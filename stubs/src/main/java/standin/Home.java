package standin;

import java.io.File;

/**
 * The host's home folder, where the stand-in keeps files: attachments, mail, temporary files and
 * the plug-in's configuration folder.
 */
public class Home
{
	/**
	 * Defaults to a folder under the system temp folder, unlike Confluence, whose home is
	 * configured.
	 */
	private static File home = new File(System.getProperty("java.io.tmpdir"), "confluence-home");

	public static File get()
	{
		home.mkdirs();
		return home;
	}

	public static void set(File aFolder)
	{
		home = aFolder;
	}
}
