package com.alvolor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.junit.rules.ExternalResource;

import standin.ConfluenceHost;

/**
 * Starts the Confluence stand-in in-process on a free port with the plug-in (its built classes)
 * and a seed of the test's own, and sends requests to it as a browser or curl would.
 */
public class SiteHost extends ExternalResource
{
	/** Users of every seed: an administrator and a plain user. */
	public static final String USERS = "<user name='admin' fullName='Ada Admin' email='admin@example.com' password='admin' groups='confluence-administrators'/>"
		+ "<user name='user' fullName='Ulla User' email='user@example.com' password='user'/>";

	private final String seed;
	private final List<File> plugins = new ArrayList<File>();
	private ConfluenceHost host;
	private File home;

	/**
	 * A seed of spaces and pages (site.xml elements inside &lt;site&gt;), besides USERS, and other
	 * plug-ins (jars or class folders) to load after this one.
	 */
	public SiteHost(String aSeed, File... someOtherPlugins)
	{
		seed = aSeed;
		// This is resolved against the working directory, so tests must run from the module root
		// after the classes are built.
		plugins.add(new File("target/classes"));
		plugins.addAll(Arrays.asList(someOtherPlugins));
	}

	@Override
	protected void before() throws Throwable
	{
		// Each rule gets a fresh home, so no data carries over between test classes.
		home = Files.createTempDirectory("confluence-home").toFile();
		File seedFile = new File(home, "site.xml");
		// Seeds give only spaces and pages; the users and the single root element are added here.
		Files.write(seedFile.toPath(), ("<site>" + USERS + seed + "</site>").getBytes(StandardCharsets.UTF_8));
		// Port 0 asks for a free port, and send reads the bound one through getPort.
		host = new ConfluenceHost(home, plugins, seedFile, 0);
		host.start();
	}

	@Override
	protected void after()
	{
		try
		{
			host.stop();
		}
		catch (Exception e)
		{
			// after cannot throw checked exceptions, so a failing stop is wrapped to still fail
			// the run.
			throw new IllegalStateException(e);
		}
	}

	public ConfluenceHost getHost()
	{
		return host;
	}

	public File getHome()
	{
		return home;
	}

	/** GET as the user (null for anonymous): the answer's status and body. */
	public Answer get(String aPath, String aUser) throws IOException
	{
		return send("GET", aPath, null, null, aUser);
	}

	/** POST of form fields (name, value, name, value ...) as the user. */
	public Answer post(String aPath, String aUser, String... aNamesAndValues) throws IOException
	{
		StringBuilder form = new StringBuilder();
		// Names and values are taken in pairs, so a trailing name without a value is dropped:
		// ("a", "1", "b") sends a=1.
		for (int i = 0; i + 1 < aNamesAndValues.length; i += 2)
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(aNamesAndValues[i], "UTF-8")).append('=')
				.append(URLEncoder.encode(aNamesAndValues[i + 1], "UTF-8"));
		return send("POST", aPath, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8), aUser);
	}

	/** POST of one file as multipart/form-data, in the field of that name, as the user. */
	public Answer upload(String aPath, String aUser, String aField, String aFileName, byte[] theBytes) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The boundary must not occur in the file's bytes, or the part would end early.
		body.write(("--SiteHostPart\r\nContent-Disposition: form-data; name=\"" + aField + "\"; filename=\"" + aFileName
			+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(theBytes);
		body.write("\r\n--SiteHostPart--\r\n".getBytes(StandardCharsets.UTF_8));
		return send("POST", aPath, "multipart/form-data; boundary=SiteHostPart", body.toByteArray(), aUser);
	}

	private Answer send(String aMethod, String aPath, String aType, byte[] aBody, String aUser) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + aPath).openConnection();
		// Redirects are not followed, so tests can check the 302 status and the Location header
		// themselves.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(aMethod);
		if (aUser != null)
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeBase64String((aUser + ":" + aUser).getBytes(StandardCharsets.UTF_8)));
		if (aBody != null)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", aType);
			OutputStream out = connection.getOutputStream();
			out.write(aBody);
			out.close();
		}
		int status = connection.getResponseCode();
		// getInputStream throws for status 400 and above, so error bodies come from
		// getErrorStream. That may be null when there is no body.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null)
		{
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;)
				body.write(buffer, 0, count);
			in.close();
		}
		return new Answer(status, connection.getHeaderField("Location"), connection.getContentType(), body.toByteArray());
	}

	/** An HTTP answer. */
	public static class Answer
	{
		public final int status;
		public final String location;
		public final String contentType;
		public final byte[] bytes;
		public final String body;

		Answer(int aStatus, String aLocation, String aContentType, byte[] theBytes)
		{
			status = aStatus;
			location = aLocation;
			contentType = aContentType;
			bytes = theBytes;
			// The body is decoded as UTF-8 whatever the content type. bytes keeps the raw answer.
			body = new String(theBytes, StandardCharsets.UTF_8);
		}
	}
}
