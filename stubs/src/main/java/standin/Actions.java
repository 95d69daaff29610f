package standin;

import com.atlassian.confluence.core.Beanable;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.webwork.dispatcher.ApplicationMap;
import com.opensymphony.webwork.dispatcher.RequestMap;
import com.opensymphony.webwork.dispatcher.ServletDispatcher;
import com.opensymphony.webwork.dispatcher.SessionMap;
import com.opensymphony.webwork.interceptor.ServletConfigInterceptor;
import com.opensymphony.xwork.Action;
import com.opensymphony.xwork.ActionInvocation;
import com.opensymphony.xwork.ActionProxy;
import com.opensymphony.xwork.DefaultActionProxyFactory;
import com.opensymphony.xwork.ObjectFactory;
import com.opensymphony.xwork.config.Configuration;
import com.opensymphony.xwork.config.ConfigurationManager;
import com.opensymphony.xwork.config.ConfigurationProvider;
import com.opensymphony.xwork.config.entities.ActionConfig;
import com.opensymphony.xwork.config.entities.PackageConfig;
import com.opensymphony.xwork.config.entities.ResultConfig;
import com.opensymphony.xwork.interceptor.DefaultWorkflowInterceptor;
import com.opensymphony.xwork.interceptor.Interceptor;
import com.opensymphony.xwork.interceptor.ParametersInterceptor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plug-ins' xwork modules, run through XWork 1.0.5 and WebWork 2.1.7 as Confluence runs its
 * actions: the action is created and autowired, gets the servlet request and the request
 * parameters, is refused when it is not permitted, is validated (errors answer "input") unless
 * the method is doDefault, which only fills a form, and its method is called. The result named
 * by the answer is then rendered: a Velocity view, a redirect or the action's bean as JSON.
 */
public class Actions implements ConfigurationProvider
{
	/** The answer of an action that is not permitted to the user. */
	public static final String NOT_PERMITTED = "notpermitted";

	private final List<PackageConfig> packages = new ArrayList<PackageConfig>();
	/** The class loader of each action class, by class name. */
	private final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();
	/** The type and location of each result of each action, by namespace/name and result name. */
	private final Map<String, Map<String, String[]>> results = new HashMap<String, Map<String, String[]>>();
	private final List<Interceptor> interceptors = new ArrayList<Interceptor>();

	public Actions()
	{
		interceptors.add(new ServletConfigInterceptor());
		interceptors.add(new ParametersInterceptor());
		interceptors.add(new PermissionInterceptor());
		interceptors.add(new WorkflowInterceptor());
		ConfigurationManager.destroyConfiguration();
		ConfigurationManager.clearConfigurationProviders();
		ConfigurationManager.addConfigurationProvider(this);
		ObjectFactory.setObjectFactory(new HostObjectFactory());
	}

	/** Adds the &lt;package&gt; elements of an xwork module. */
	public void addPackages(Element anXworkModule, ClassLoader aLoader)
	{
		for (Object p : anXworkModule.elements("package"))
		{
			Element packageElement = (Element) p;
			PackageConfig packageConfig = new PackageConfig(packageElement.attributeValue("name"),
				packageElement.attributeValue("namespace", ""), false, null);
			for (Object a : packageElement.elements("action"))
			{
				Element actionElement = (Element) a;
				Map<String, String[]> actionResults = new HashMap<String, String[]>();
				Map<String, ResultConfig> resultConfigs = new HashMap<String, ResultConfig>();
				for (Object r : actionElement.elements("result"))
				{
					Element result = (Element) r;
					String name = result.attributeValue("name", Action.SUCCESS);
					actionResults.put(name, new String[] { result.attributeValue("type", "velocity"), result.getTextTrim() });
					resultConfigs.put(name, new ResultConfig(name, (String) null, new HashMap()));
				}
				ActionConfig config = new ActionConfig(actionElement.attributeValue("method"), actionElement.attributeValue("class"),
					new HashMap(), resultConfigs, interceptors);
				config.setPackageName(packageConfig.getName());
				packageConfig.addActionConfig(actionElement.attributeValue("name"), config);
				loaders.put(config.getClassName(), aLoader);
				results.put(packageConfig.getNamespace() + "/" + actionElement.attributeValue("name"), actionResults);
			}
			packages.add(packageConfig);
		}
		ConfigurationManager.getConfiguration().reload();
	}

	public void init(Configuration aConfiguration)
	{
		for (PackageConfig packageConfig : packages)
			aConfiguration.addPackageConfig(packageConfig.getName(), packageConfig);
	}

	public void destroy()
	{
	}

	public boolean needsReload()
	{
		return false;
	}

	/** Whether an action is declared at that namespace and name. */
	public boolean exists(String aNamespace, String aName)
	{
		return ConfigurationManager.getConfiguration().getRuntimeConfiguration().getActionConfig(aNamespace, aName) != null;
	}

	/**
	 * Runs the action and renders its result. Answers the action so that the caller can wrap a
	 * view in a layout; its view's HTML is then in the request attribute "standin.view".
	 */
	public Object execute(String aNamespace, String aName, HttpServletRequest aRequest, HttpServletResponse aResponse, HostServlet aServlet) throws Exception
	{
		Map extraContext = ServletDispatcher.createContextMap(new RequestMap(aRequest), aRequest.getParameterMap(),
			new SessionMap(aRequest), new ApplicationMap(aRequest.getServletContext()), aRequest, aResponse, null);
		ActionProxy proxy = new DefaultActionProxyFactory().createActionProxy(aNamespace, aName, extraContext, false);
		String code = proxy.execute();
		Object action = proxy.getAction();
		if (NOT_PERMITTED.equals(code))
		{
			aServlet.refuse(aRequest, aResponse);
			return action;
		}
		String[] result = results.get(aNamespace + "/" + aName).get(code);
		if (result == null)
		{
			aServlet.errorPage(action, code, aRequest, aResponse);
			return action;
		}
		if ("redirect".equals(result[0]))
		{
			String location = expand(result[1], proxy.getInvocation());
			aResponse.sendRedirect(location.startsWith("/") ? aRequest.getContextPath() + location : location);
		}
		else if ("json".equals(result[0]))
		{
			aResponse.setContentType("application/json;charset=UTF-8");
			aResponse.getWriter().write(String.valueOf(json(((Beanable) action).getBean(), new IdentityHashMap<Object, Boolean>())));
		}
		else
			aServlet.view(result[1], action, aRequest, aResponse);
		return action;
	}

	/**
	 * A bean as JSON: maps and collections item by item, other objects of the plug-in or the host
	 * by their getters, leaving out a getter whose value is being written already (the latest
	 * version of current content is itself) and one that fails.
	 */
	private static Object json(Object aValue, Map<Object, Boolean> theOpen) throws IntrospectionException
	{
		if (aValue instanceof Map)
		{
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) aValue).entrySet())
				object.put(String.valueOf(entry.getKey()), json(entry.getValue(), theOpen));
			return object;
		}
		if (aValue instanceof Collection)
		{
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) aValue)
				array.put(item == null ? JSONObject.NULL : json(item, theOpen));
			return array;
		}
		if (aValue == null || aValue.getClass().getName().startsWith("java.") || aValue instanceof Enum || aValue.getClass().isArray())
			return aValue == null ? null : JSONObject.wrap(aValue);
		if (theOpen.containsKey(aValue))
			return null;
		theOpen.put(aValue, Boolean.TRUE);
		JSONObject object = new JSONObject();
		for (PropertyDescriptor property : Introspector.getBeanInfo(aValue.getClass(), Object.class).getPropertyDescriptors())
		{
			try
			{
				if (property.getReadMethod() != null)
					object.put(property.getName(), json(property.getReadMethod().invoke(aValue), theOpen));
			}
			catch (ReflectiveOperationException e)
			{
				// Left out, as org.json leaves out a getter that fails.
			}
		}
		theOpen.remove(aValue);
		return object;
	}

	/** Replaces each ${expression} by its value on the action's value stack. */
	private static String expand(String aText, ActionInvocation anInvocation)
	{
		Matcher matcher = Pattern.compile("\\$\\{([^}]+)\\}").matcher(aText);
		StringBuffer expanded = new StringBuffer();
		while (matcher.find())
		{
			Object value = anInvocation.getStack().findValue(matcher.group(1));
			matcher.appendReplacement(expanded, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		matcher.appendTail(expanded);
		return expanded.toString();
	}

	/** Creates actions from their plug-in's class loader and hands them the host's components. */
	private class HostObjectFactory extends ObjectFactory
	{
		@Override
		public Action buildAction(ActionConfig aConfig) throws Exception
		{
			Class<?> type = Class.forName(aConfig.getClassName(), true, loaders.get(aConfig.getClassName()));
			return (Action) ContainerManager.getInstance().getContainerContext().createComponent(type);
		}
	}

	/** XWork's validation workflow, left out for doDefault, as Confluence leaves it out. */
	private static class WorkflowInterceptor extends DefaultWorkflowInterceptor
	{
		@Override
		public String intercept(ActionInvocation anInvocation) throws Exception
		{
			if ("doDefault".equals(anInvocation.getProxy().getConfig().getMethodName()))
				return anInvocation.invoke();
			return super.intercept(anInvocation);
		}
	}

	/** Answers NOT_PERMITTED, as Confluence's permission check does, when isPermitted() is false. */
	private static class PermissionInterceptor implements Interceptor
	{
		public void init()
		{
		}

		public void destroy()
		{
		}

		public String intercept(ActionInvocation anInvocation) throws Exception
		{
			Object action = anInvocation.getAction();
			try
			{
				if (Boolean.FALSE.equals(action.getClass().getMethod("isPermitted").invoke(action)))
					return NOT_PERMITTED;
			}
			catch (NoSuchMethodException e)
			{
				// An action that is not Confluence's has no permission check.
			}
			return anInvocation.invoke();
		}
	}
}
