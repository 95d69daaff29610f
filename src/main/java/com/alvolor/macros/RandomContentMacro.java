/*
 * Shows one child of a root page, chosen at random or, in non-random mode, taken first from the
 * label-filtered children, which also go to the template. The root is looked up by title; after a
 * view-permission check on the chosen child, its selected sections are rendered into the
 * random-content template with thumbnail sizes, delays and ids.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;

import java.util.List;
import java.util.Map;

/** Macro that displays content randomly chosen from a set of pages, based on a given
  * criteria.  This macro supports a particular layout: children of a root area.  The
  * children are pages chosen either randomly by the macro on load, or by sequencing
  * through the list.
  */
public class RandomContentMacro extends NoBodyMacro {
	public static final String PARENT                   = "root";
	public static final String SPACE                    = "space";
	public static final String DELAY                    = "delay";
	public static final String INITIAL_DELAY            = "initial-delay";
	public static final String NON_RANDOM               = "non-random";
	public static final String DISPLAY_THUMBNAILS       = "display-thumbnails";
	public static final String THUMBNAIL_WIDTH          = "thumbnail-width";
	public static final String THUMBNAIL_HEIGHT         = "thumbnail-height";
	public static final String LABELS                   = "labels";
	public static final String PAGE_ID                  = "pageId";
	public static final String CURRENT_PAGE_ID          = "currentPageId";
	public static final String BODY                     = "body";
	public static final String RENDER_WITHOUT_SECTIONS  = "render-without-sections";
	public static final String SECTION_NAMES            = "section-names";
	public static final String CHILDREN_LIST            = "pages";
	public static final String TEMPLATE_NAME            = "zen/templates/random-content.vm";
	
	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		velocityContextAdd( "rotatingExcerpt", Zen.safeId( "rotatingExcerpt-"));
		
		// The root parameter wins over the unnamed first parameter; a blank result from both is
		// rejected.
		String parent = stringValue( PARENT, stringValue( "0"));
		if (! TextUtils.stringSet( parent)) throw new MacroExecutionException( "Content root page must be specified.");
		// Without a space parameter the root is looked up in the current space.
		String space = stringValue( SPACE, getSpace().getKey());
		
		Page parentPage = Zen.getPageManager().getPage( space, parent);
		if (parentPage == null) throw new MacroExecutionException( "Unable to locate root page (" + parent + ") in space (" + space + ")");
		
		List<String> labels = listValue( LABELS);
		Page currentPage = null;
		
		if (booleanValue( NON_RANDOM)) {
			// The double cast only adapts the generic type; the filtered list goes to the context
			// and its first entry becomes the chosen page.
			List pages = Zen.filterByLabels( (List<AbstractPage>)(List) Zen.getChildren( parentPage), labels);
			velocityContextAdd( CHILDREN_LIST, pages);
			if (!pages.isEmpty()) currentPage = (Page) pages.get( 0);
		} else {
			currentPage = Zen.randomChild( parentPage, labels, null);
		}
		// Null here means the non-random list was empty or randomChild returned null.
		if (currentPage == null) throw new MacroExecutionException( "No content pages to choose from.");
		
		// A viewer lacking VIEW on the chosen page gets a plain message instead of an error.
		if (!Zen.getPermissionManager().hasPermission( AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, currentPage)) return "You do not have permission to view this content.";
		
		// Thumbnail height and width each default to 36.
		velocityContextAdd( THUMBNAIL_HEIGHT, stringValue( THUMBNAIL_HEIGHT, "36"));
		velocityContextAdd( THUMBNAIL_WIDTH, stringValue( THUMBNAIL_WIDTH, "36"));
		
		// Without its own initial delay, the delay value is reused, e.g. delay=5000 alone gives
		// initial-delay 5000.
		if (!hasStringValue( INITIAL_DELAY)) velocityContextAdd( INITIAL_DELAY, stringValue( DELAY));
		velocityContextAdd( PAGE_ID, parentPage.getId());
		velocityContextAdd( CURRENT_PAGE_ID, currentPage.getId());
		try {
			// Any exception from gathering the section contents is rethrown with the chosen page
			// named in the message.
			velocityContextAdd( BODY, Zen.pageSectionContents( currentPage, listValue( SECTION_NAMES), booleanValue( RENDER_WITHOUT_SECTIONS)));
		} catch (Exception e) { throw new MacroExecutionException( "Failed to render page section contents: " + currentPage, e); }
		
		return renderTemplate( TEMPLATE_NAME);
	}
	
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
