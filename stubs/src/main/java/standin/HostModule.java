package standin;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import org.dom4j.Element;

/**
 * A module of a kind the host serves itself (macro, servlet, listener, component, lifecycle, path
 * converter, velocity context item): its element, and its one instance of its class.
 */
public class HostModule extends AbstractModuleDescriptor<Object>
{
	private Element element;
	private Object module;

	public HostModule(ModuleFactory aModuleFactory)
	{
		super(aModuleFactory);
	}

	@Override
	public void init(Plugin aPlugin, Element anElement) throws PluginParseException
	{
		super.init(aPlugin, anElement);
		element = anElement;
	}

	public Element getElement()
	{
		return element;
	}

	public String getKind()
	{
		return element.getName();
	}

	/** The module's instance, created and autowired on first use. */
	@Override
	public synchronized Object getModule()
	{
		if (module == null && moduleClassName != null)
			module = moduleFactory.createModule(moduleClassName, this);
		return module;
	}
}
