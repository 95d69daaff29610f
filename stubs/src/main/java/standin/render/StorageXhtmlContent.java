package standin.render;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionHandler;
import com.atlassian.confluence.xhtml.api.MacroDefinitionReplacer;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.List;

/**
 * Stand-in for Confluence's XHTML content service (bean "xhtmlContent"), on the stand-in's
 * storage-format reader and writer and its wiki markup converter.
 */
public class StorageXhtmlContent implements XhtmlContent
{
	public String convertMacroDefinitionToStorage(MacroDefinition aMacro, ConversionContext aContext)
	{
		return StorageFormat.toStorage(aMacro);
	}

	public void handleMacroDefinitions(String aStorageFormat, ConversionContext aContext, MacroDefinitionHandler aHandler) throws XhtmlException
	{
		for (MacroDefinition macro : StorageFormat.macros(aStorageFormat))
			aHandler.handle(macro);
	}

	public String replaceMacroDefinitionsWithString(String aStorageFormat, ConversionContext aContext, MacroDefinitionReplacer aReplacer) throws XhtmlException
	{
		return StorageFormat.replaceMacros(aStorageFormat, aReplacer);
	}

	/**
	 * This stub ignores the context and never adds to the migration-error list, unlike Confluence,
	 * which records conversion problems in that list.
	 */
	public String convertWikiToStorage(String aWikiMarkup, ConversionContext aContext, List<RuntimeException> someMigrationErrors)
	{
		return WikiMarkup.toStorage(aWikiMarkup);
	}
}
