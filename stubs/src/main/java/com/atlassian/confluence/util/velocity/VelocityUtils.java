package com.atlassian.confluence.util.velocity;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;
import standin.Home;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Confluence's Velocity helper, handing on to one shared Velocity 1.7 engine.
 * Templates are found on the class loaders the host adds for the plug-ins it loads (the newest
 * first), then on the stand-in's own class path, then as files (a path absolute or relative to
 * the host's home folder).
 */
public class VelocityUtils
{
	private static final List<ClassLoader> CLASS_LOADERS = new CopyOnWriteArrayList<ClassLoader>();
	private static VelocityEngine engine;

	/** Lets templates be found on a loaded plug-in's class loader, ahead of those added before. */
	public static void addClassLoader(ClassLoader aClassLoader)
	{
		CLASS_LOADERS.remove(aClassLoader);
		CLASS_LOADERS.add(0, aClassLoader);
	}

	/** Renders the template found at the path with the context. */
	public static String getRenderedTemplate(String aTemplatePath, Map aContext)
	{
		return getRenderedTemplate(aTemplatePath, new VelocityContext(aContext));
	}

	/** Renders the template found at the path with the context. */
	public static String getRenderedTemplate(String aTemplatePath, Context aContext)
	{
		Template template = getEngine().getTemplate(aTemplatePath, "UTF-8");
		StringWriter writer = new StringWriter();
		template.merge(aContext, writer);
		return writer.toString();
	}

	/** Renders the template text with the context (a map, such as Properties). */
	public static String getRenderedContent(String aTemplateText, Map aContext)
	{
		return getRenderedContent(aTemplateText, new VelocityContext(aContext));
	}

	/** Renders the template text with the context. */
	public static String getRenderedContent(String aTemplateText, Context aContext)
	{
		StringWriter writer = new StringWriter();
		getEngine().evaluate(aContext, writer, "content", aTemplateText);
		return writer.toString();
	}

	private static synchronized VelocityEngine getEngine()
	{
		if (engine == null)
		{
			VelocityEngine newEngine = new VelocityEngine();
			newEngine.setProperty("resource.loader", "standin");
			newEngine.setProperty("standin.resource.loader.instance", new StandInResourceLoader());
			newEngine.setProperty("standin.resource.loader.cache", "false");
			newEngine.setProperty("input.encoding", "UTF-8");
			newEngine.setProperty("output.encoding", "UTF-8");
			newEngine.setProperty("velocimacro.library", "");
			newEngine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
			newEngine.init();
			engine = newEngine;
		}
		return engine;
	}

	/** Finds templates on the added class loaders, the stand-in's class path, then on disk. */
	private static class StandInResourceLoader extends ResourceLoader
	{
		public void init(ExtendedProperties aConfiguration)
		{
		}

		public InputStream getResourceStream(String aName) throws ResourceNotFoundException
		{
			String path = aName.startsWith("/") ? aName.substring(1) : aName;
			for (ClassLoader loader : CLASS_LOADERS)
			{
				InputStream stream = loader.getResourceAsStream(path);
				if (stream != null)
					return stream;
			}
			InputStream stream = VelocityUtils.class.getClassLoader().getResourceAsStream(path);
			if (stream != null)
				return stream;
			File file = new File(aName).isAbsolute() ? new File(aName) : new File(Home.get(), aName);
			try
			{
				return new FileInputStream(file);
			}
			catch (FileNotFoundException e)
			{
				throw new ResourceNotFoundException("No template " + aName);
			}
		}

		public boolean isSourceModified(Resource aResource)
		{
			return false;
		}

		public long getLastModified(Resource aResource)
		{
			return 0;
		}
	}
}
