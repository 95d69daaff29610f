package com.atlassian.plugin.web.descriptors;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.spring.container.ContainerManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.dom4j.Element;

/**
 * Stand-in for the plug-in framework's web item: a link in a named section of Confluence's menus,
 * &lt;web-item key section weight&gt; with &lt;label key="..."/&gt;, &lt;link linkId="..."&gt;url&lt;/link&gt;
 * and &lt;condition class="..." invert="true|false"&gt; children (with &lt;param name value&gt;), all of
 * which must pass.
 */
public class WebItemModuleDescriptor extends AbstractModuleDescriptor<Void>
{
	private static VelocityEngine linkEngine;

	private String section;
	private int weight;
	private String labelKey;
	private String linkId;
	private String link;
	private final List<BaseConfluenceCondition> conditions = new ArrayList<BaseConfluenceCondition>();
	private final List<Boolean> inverted = new ArrayList<Boolean>();

	public WebItemModuleDescriptor(ModuleFactory aModuleFactory)
	{
		super(aModuleFactory);
	}

	@Override
	public void init(Plugin aPlugin, Element anElement) throws PluginParseException
	{
		super.init(aPlugin, anElement);
		section = anElement.attributeValue("section");
		String weightText = anElement.attributeValue("weight");
		weight = weightText == null ? 1000 : Integer.parseInt(weightText.trim());
		Element label = anElement.element("label");
		labelKey = label == null ? null : label.attributeValue("key");
		Element linkElement = anElement.element("link");
		if (linkElement != null)
		{
			linkId = linkElement.attributeValue("linkId");
			link = linkElement.getTextTrim();
		}
		for (Object child : anElement.elements("condition"))
		{
			Element condition = (Element) child;
			BaseConfluenceCondition created = moduleFactory.createModule(condition.attributeValue("class"), this);
			Map<String, String> params = new HashMap<String, String>();
			for (Object param : condition.elements("param"))
				params.put(((Element) param).attributeValue("name"), ((Element) param).attributeValue("value"));
			created.init(params);
			conditions.add(created);
			inverted.add(Boolean.valueOf("true".equals(condition.attributeValue("invert"))));
		}
	}

	public String getSection()
	{
		return section;
	}

	public int getWeight()
	{
		return weight;
	}

	/** The i18n key of the item's label. */
	public String getLabelKey()
	{
		return labelKey;
	}

	public String getLinkId()
	{
		return linkId;
	}

	/**
	 * The item's link in that context: its $-variables ($helper.space.key, $helper.page.id,
	 * $space, $page, $user) filled in by Velocity, and the context path put before a link that
	 * starts with "/".
	 */
	public String getLink(WebInterfaceContext aContext)
	{
		if (link == null)
			return null;
		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("helper", aContext);
		if (aContext.getSpace() != null)
			velocityContext.put("space", aContext.getSpace());
		if (aContext.getPage() != null)
			velocityContext.put("page", aContext.getPage());
		if (aContext.getUser() != null)
			velocityContext.put("user", aContext.getUser());
		StringWriter out = new StringWriter();
		getLinkEngine().evaluate(velocityContext, out, getCompleteKey(), link);
		String url = out.toString();
		if (url.startsWith("/"))
			url = ((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getWebAppContextPath() + url;
		return url;
	}

	/** True when every condition passes (an inverted one when it fails). */
	public boolean shouldDisplay(WebInterfaceContext aContext)
	{
		for (int i = 0; i < conditions.size(); i++)
			if (conditions.get(i).isShownIn(aContext) == inverted.get(i).booleanValue())
				return false;
		return true;
	}

	@Override
	public Void getModule()
	{
		return null;
	}

	private static synchronized VelocityEngine getLinkEngine()
	{
		if (linkEngine == null)
		{
			linkEngine = new VelocityEngine();
			linkEngine.init();
		}
		return linkEngine;
	}
}
