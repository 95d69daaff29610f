package standin;

import com.atlassian.config.lifecycle.LifecycleContext;
import com.atlassian.config.lifecycle.LifecycleItem;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.plugin.descriptor.LayoutModuleDescriptor;
import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.confluence.servlet.simpledisplay.PathConverter;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.mail.MailFactory;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.spring.container.ContainerManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The host: stands in for Confluence starting up. It loads the site seed, loads each plug-in
 * (a jar or a class folder), reads its atlassian-plugin.xml, creates every module it declares,
 * calls the lifecycle modules' startup and serves the site over HTTP on 127.0.0.1 only.
 *
 * Usage: ConfluenceHost --home DIR --plugin JAR [--plugin JAR ...] [--seed site.xml] [--port 8090]
 */
public class ConfluenceHost
{
	private final File home;
	private final List<File> pluginFiles;
	private final File seed;
	private final int requestedPort;

	private Server server;
	private int port;
	private final ModuleFactory moduleFactory = new ModuleFactory();
	private final Map<String, Class<?>> moduleTypes = new LinkedHashMap<String, Class<?>>();
	private final List<HostModule> pathConverters = new ArrayList<HostModule>();
	private final List<HostModule> servlets = new ArrayList<HostModule>();
	private final List<HostModule> lifecycles = new ArrayList<HostModule>();
	private final Actions actions = new Actions();
	private final List<String> failures = new ArrayList<String>();

	public ConfluenceHost(File aHome, List<File> somePluginFiles, File aSeed, int aPort)
	{
		home = aHome;
		pluginFiles = somePluginFiles;
		seed = aSeed;
		requestedPort = aPort;
	}

	public static void main(String[] args) throws Exception
	{
		File home = new File("confluence-home");
		List<File> plugins = new ArrayList<File>();
		File seed = null;
		int port = 8090;
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if ("--home".equals(args[i]))
				home = new File(args[i + 1]);
			else if ("--plugin".equals(args[i]))
				plugins.add(new File(args[i + 1]));
			else if ("--seed".equals(args[i]))
				seed = new File(args[i + 1]);
			else if ("--port".equals(args[i]))
				port = Integer.parseInt(args[i + 1]);
			else
				throw new IllegalArgumentException("Unknown option " + args[i]);
		}
		ConfluenceHost host = new ConfluenceHost(home, plugins, seed, port);
		host.start();
		System.out.println("Confluence stand-in serving on http://127.0.0.1:" + host.getPort() + "/");
		host.server.join();
	}

	/** Starts from an empty site; the port is the one asked for, or a free one for 0. */
	public void start() throws Exception
	{
		ContainerManager.reset();
		ContextItems.reset();
		AuthenticatedUserThreadLocal.reset();
		home.mkdirs();
		// Confluence's temporary folder, whose files are handed out at /download/temp/.
		new File(home, "temp").mkdirs();
		Home.set(home);
		MailFactory.setMailFolder(new File(home, "mail"));

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Listens on the loopback address only, so other machines cannot reach the site.
		connector.setHost("127.0.0.1");
		connector.setPort(requestedPort);
		server.addConnector(connector);
		connector.open();
		port = connector.getLocalPort();
		((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).setWebAppContextPath("");
		((SettingsManager) ContainerManager.getComponent("settingsManager")).getGlobalSettings().setBaseUrl("http://127.0.0.1:" + port);

		if (seed != null)
			new SiteSeed().load(seed);
		loadPlugins();

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addFilter(new FilterHolder(new HostFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
		for (HostModule servlet : servlets)
			for (Object pattern : servlet.getElement().elements("url-pattern"))
				context.addServlet(new ServletHolder((HttpServlet) servlet.getModule()), "/plugins/servlet" + ((Element) pattern).getTextTrim());
		context.addServlet(new ServletHolder(new HostServlet(this)), "/");
		server.setHandler(context);

		for (HostModule lifecycle : lifecycles)
			startup(lifecycle);
		server.start();
	}

	public void stop() throws Exception
	{
		if (server != null)
			server.stop();
	}

	public int getPort()
	{
		return port;
	}

	/** The modules that could not be created or started, as "kind key: error". */
	public List<String> getFailures()
	{
		return failures;
	}

	Actions getActions()
	{
		return actions;
	}

	/** The path converter modules, by weight. */
	List<PathConverter> getPathConverters()
	{
		List<PathConverter> converters = new ArrayList<PathConverter>();
		for (HostModule module : pathConverters)
			converters.add((PathConverter) module.getModule());
		return converters;
	}

	private void loadPlugins() throws Exception
	{
		List<Plugin> plugins = new ArrayList<Plugin>();
		List<Document> descriptors = new ArrayList<Document>();
		// A plug-in sees the classes of the plug-ins loaded before it, as it would import their
		// packages (a third-party plug-in implementing another plug-in's interface).
		ClassLoader parent = getClass().getClassLoader();
		for (File file : pluginFiles)
		{
			ClassLoader loader = new PluginClassLoader(file, parent);
			parent = loader;
			InputStream in = loader.getResourceAsStream("atlassian-plugin.xml");
			if (in == null)
				throw new IOException("No atlassian-plugin.xml in " + file);
			Document descriptor = new SAXReader().read(in);
			in.close();
			Element root = descriptor.getRootElement();
			Element info = root.element("plugin-info");
			String version = info == null ? null : info.elementTextTrim("version");
			Plugin plugin = new Plugin(root.attributeValue("key"), root.attributeValue("name"), version, loader);
			plugins.add(plugin);
			descriptors.add(descriptor);
			VelocityUtils.addClassLoader(loader);
			for (Object child : root.elements("module-type"))
			{
				Element element = (Element) child;
				moduleTypes.put(element.attributeValue("key"), Class.forName(element.attributeValue("class"), true, loader));
				log("created", "module-type", plugin.getKey() + ":" + element.attributeValue("key"));
			}
		}
		PluginAccessor pluginAccessor = (PluginAccessor) ContainerManager.getComponent("pluginAccessor");
		for (int i = 0; i < plugins.size(); i++)
		{
			Plugin plugin = plugins.get(i);
			List<ModuleDescriptor<?>> created = new ArrayList<ModuleDescriptor<?>>();
			for (Object child : descriptors.get(i).getRootElement().elements())
			{
				Element element = (Element) child;
				String kind = element.getName();
				if ("plugin-info".equals(kind) || "module-type".equals(kind))
					continue;
				if ("resource".equals(kind))
				{
					// Only i18n resources are taken up. Any other resource element is just logged,
					// whereas Confluence also serves a plug-in's download resources.
					if ("i18n".equals(element.attributeValue("type")))
						((I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory")).addResource(plugin.getClassLoader(), element.attributeValue("location"));
					log("created", "i18n resource", element.attributeValue("location"));
					continue;
				}
				try
				{
					AbstractModuleDescriptor<?> descriptor = newDescriptor(kind);
					descriptor.init(plugin, element);
					plugin.addModuleDescriptor(descriptor);
					created.add(descriptor);
				}
				catch (Exception e)
				{
					// A module that cannot be created goes into failures, and loading goes on. The
					// plug-in is still added with its other modules.
					log("FAILED", kind, plugin.getKey() + ":" + element.attributeValue("key") + ": " + e);
					e.printStackTrace();
				}
			}
			pluginAccessor.addPlugin(plugin);
			for (ModuleDescriptor<?> descriptor : created)
			{
				String kind = descriptor instanceof HostModule ? ((HostModule) descriptor).getKind() : kindOf(descriptor);
				try
				{
					enable(descriptor);
					log("created", kind, descriptor.getCompleteKey());
				}
				catch (Exception e)
				{
					log("FAILED", kind, descriptor.getCompleteKey() + ": " + e);
					e.printStackTrace();
				}
			}
		}
		Collections.sort(pathConverters, new Comparator<HostModule>()
		{
			public int compare(HostModule a, HostModule b)
			{
				return weight(a) - weight(b);
			}
		});
	}

	private AbstractModuleDescriptor<?> newDescriptor(String aKind) throws Exception
	{
		if ("theme".equals(aKind))
			return new ThemeModuleDescriptor(moduleFactory);
		if ("layout".equals(aKind))
			return new LayoutModuleDescriptor(moduleFactory);
		if ("web-item".equals(aKind))
			return new WebItemModuleDescriptor(moduleFactory);
		if (moduleTypes.containsKey(aKind))
			return (AbstractModuleDescriptor<?>) moduleTypes.get(aKind).getConstructor(ModuleFactory.class).newInstance(moduleFactory);
		return new HostModule(moduleFactory);
	}

	private String kindOf(ModuleDescriptor<?> aDescriptor)
	{
		for (Map.Entry<String, Class<?>> type : moduleTypes.entrySet())
			if (type.getValue().isInstance(aDescriptor))
				return type.getKey();
		return aDescriptor instanceof ThemeModuleDescriptor ? "theme" : aDescriptor instanceof LayoutModuleDescriptor ? "layout" : "web-item";
	}

	/** Does the host's part for a created module: registers it where its kind is served. */
	private void enable(ModuleDescriptor<?> aDescriptor) throws Exception
	{
		if (aDescriptor instanceof ThemeModuleDescriptor)
			((ThemeModuleDescriptor) aDescriptor).getModule();
		if (!(aDescriptor instanceof HostModule))
			return;
		HostModule module = (HostModule) aDescriptor;
		Element element = module.getElement();
		String kind = module.getKind();
		if ("xhtml-macro".equals(kind))
			((MacroManager) ContainerManager.getComponent("macroManager")).registerMacro(element.attributeValue("name"), (Macro) module.getModule());
		else if ("xwork".equals(kind))
			actions.addPackages(element, module.getPlugin().getClassLoader());
		else if ("servlet".equals(kind))
		{
			module.getModule();
			servlets.add(module);
		}
		else if ("path-converter".equals(kind))
		{
			module.getModule();
			pathConverters.add(module);
		}
		else if ("listener".equals(kind))
			((EventPublisher) ContainerManager.getComponent("eventPublisher")).register(module.getModule());
		else if ("component".equals(kind))
			ContainerManager.putComponent(module.getKey(), module.getModule());
		else if ("lifecycle".equals(kind))
		{
			module.getModule();
			lifecycles.add(module);
		}
		else if ("velocity-context-item".equals(kind))
			ContextItems.put(element.attributeValue("context-key"), module.getModule());
		else if (!"web-section".equals(kind))
			throw new IllegalArgumentException("The host does not know modules of kind " + kind);
	}

	private void startup(HostModule aLifecycle)
	{
		try
		{
			((LifecycleItem) aLifecycle.getModule()).startup(new LifecycleContext());
			log("started", "lifecycle", aLifecycle.getCompleteKey());
		}
		catch (Exception e)
		{
			log("FAILED", "lifecycle", aLifecycle.getCompleteKey() + ": " + e);
			e.printStackTrace();
		}
	}

	private static int weight(HostModule aModule)
	{
		String weight = aModule.getElement().attributeValue("weight");
		return weight == null ? 100 : Integer.parseInt(weight);
	}

	private void log(String anOutcome, String aKind, String aKey)
	{
		if ("FAILED".equals(anOutcome))
			failures.add(aKind + " " + aKey);
		System.out.println("[host] module " + anOutcome + ": " + aKind + " " + aKey);
	}

	/**
	 * Loads a plug-in's own classes and resources from its jar or class folder before asking the
	 * plug-ins loaded before it and the host, so each start of the host has the plug-in afresh.
	 */
	static class PluginClassLoader extends URLClassLoader
	{
		PluginClassLoader(File aFile, ClassLoader aParent) throws IOException
		{
			super(new URL[] { aFile.toURI().toURL() }, aParent);
		}

		/**
		 * Child-first, unlike URLClassLoader's default parent-first order, so the plug-in's own
		 * copy of a class wins over one from an earlier plug-in or the host.
		 */
		@Override
		protected synchronized Class<?> loadClass(String aName, boolean aResolve) throws ClassNotFoundException
		{
			Class<?> loaded = findLoadedClass(aName);
			if (loaded == null)
			{
				try
				{
					loaded = findClass(aName);
				}
				catch (ClassNotFoundException e)
				{
					return super.loadClass(aName, aResolve);
				}
			}
			if (aResolve)
				resolveClass(loaded);
			return loaded;
		}

		/**
		 * Child-first for resources as well, so each plug-in's own atlassian-plugin.xml is found,
		 * not an earlier plug-in's.
		 */
		@Override
		public URL getResource(String aName)
		{
			URL url = findResource(aName);
			return url != null ? url : super.getResource(aName);
		}
	}
}
