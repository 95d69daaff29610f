package com.atlassian.confluence.util.i18n;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for Confluence's i18n bean factory (bean "i18NBeanFactory"): makes i18n beans from the
 * properties bundles that loaded plug-ins register, in the order registered, followed by the
 * stand-in's own bundle of the Confluence texts the plug-in asks for.
 */
public class I18NBeanFactory
{
	/** The stand-in's own Confluence texts. */
	private static final String CONFLUENCE_TEXTS = "com.atlassian.confluence.util.i18n.confluence";

	/** Properties files only, and no falling back to the JVM's own language. */
	private static final ResourceBundle.Control PROPERTIES =
		ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private LocaleManager localeManager;
	private final List<ClassLoader> loaders = new ArrayList<ClassLoader>();
	private final List<String> baseNames = new ArrayList<String>();

	public void setLocaleManager(LocaleManager aLocaleManager)
	{
		localeManager = aLocaleManager;
	}

	/**
	 * Registers a plug-in's i18n resource: the base name of its properties files (e.g.
	 * "com/alvolor/i18n" or "com.alvolor.i18n" for com/alvolor/i18n.properties and its
	 * com/alvolor/i18n_de.properties etc.), loaded by the plug-in's class loader.
	 */
	public synchronized void addResource(ClassLoader aLoader, String aBaseName)
	{
		loaders.add(aLoader);
		baseNames.add(aBaseName.replace('/', '.'));
	}

	/** The texts in the current user's language. */
	public I18NBean getI18NBean()
	{
		return getI18NBean(localeManager.getLocale(AuthenticatedUserThreadLocal.get()));
	}

	public synchronized I18NBean getI18NBean(Locale aLocale)
	{
		List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();
		for (int i = 0; i < baseNames.size(); i++)
			bundles.add(ResourceBundle.getBundle(baseNames.get(i), aLocale, loaders.get(i), PROPERTIES));
		bundles.add(ResourceBundle.getBundle(CONFLUENCE_TEXTS, aLocale, I18NBeanFactory.class.getClassLoader(), PROPERTIES));
		return new I18NBean(aLocale, bundles);
	}
}
