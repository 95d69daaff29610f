package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.v2.RenderMode;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenString;

import java.util.Map;

/** Inline or block macro that shows the enclosed content only to users with particular
  * permissions.  Use the parameter list to give a list of Spaces the user may have access to.
  * If any one is passed then the content is included on the rendered page.  If parameter
  * "any" is set to 'false', then the user must have access to all spaces passed.
  */
public class RestrictMacro extends ZenBaseMacro {
	public static final String ANY_PARAM_KEY            = "any";
	public static final String PARAGRAPH_PARAM_KEY      = "paragraph";
	public static final String RESTRICT_PAGE_PARAM_KEY  = "restrict-page";
	public static final String ANONYMOUS_PARAM_KEY      = "anonymous";
	public static final String LOGGED_IN_PARAM_KEY      = "logged-in";
	public static final String ALWAYS_SHOW              = "show";
	public static final String ALWAYS_HIDE              = "hide";
	
	/**
	 * Hidden content is replaced by this empty, invisible span rather than by an empty string.
	 */
	public static final String RESTRICTED_CONTENT = "<span class='restricted-content' style='display:none'></span>";
	
	@Override
	public synchronized String execute( Map parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
		super.execute( parameters, body, conversionContext);
		
		// The paragraph wrapping is applied before any return, so every path that returns the body
		// returns the wrapped form.
		body = ZenString.ensureOuterParagraph( body, booleanValue( PARAGRAPH_PARAM_KEY));
		
		// Space keys are split on commas with optional spaces or on whitespace runs, e.g. "A, B C"
		// gives A, B and C.
		String[] spaces = (hasStringValue( "0"))? stringValue( "0").split( "\\s*,\\s*|\\s+") : new String[] {};
		
		// An explicit "show" or "hide" for anonymous or logged-in users wins before any permission
		// check. Other values fall through.
		if (Zen.isAnonymousUser()) {
			if (ALWAYS_HIDE.equals( stringValue( ANONYMOUS_PARAM_KEY))) return RESTRICTED_CONTENT;
			else if (ALWAYS_SHOW.equals( stringValue( ANONYMOUS_PARAM_KEY))) return body;
		} else {
			if (ALWAYS_HIDE.equals( stringValue( LOGGED_IN_PARAM_KEY))) return RESTRICTED_CONTENT;
			else if (ALWAYS_SHOW.equals( stringValue( LOGGED_IN_PARAM_KEY))) return body;
		}
		
		AbstractPage restrictPage = pageFromValue( RESTRICT_PAGE_PARAM_KEY, null);
		// With no page, spaces or users given, the content is unrestricted.
		if (restrictPage == null && spaces.length == 0 && ! hasUsersValue()) return body;
		else if (restrictPage != null && Zen.canView( restrictPage) && booleanValue( ANY_PARAM_KEY, true)) return body;
		else {
			// "any" defaults to true. One readable space or being a listed user is enough.
			if (booleanValue( ANY_PARAM_KEY, true)) {
				for (String key: spaces) { if (Zen.canReadSpace( key)) return body; }
				if (hasUsersValue() && isCurrentUserInUsers()) return body;
				
				return RESTRICTED_CONTENT;
				
			} else {
				// With any=false, the restrict page must be viewable, every listed space readable and,
				// if users are given, the current user must be among them.
				if (restrictPage != null && ! Zen.canView( restrictPage)) return RESTRICTED_CONTENT;
				for (String key: spaces) { if (! Zen.canReadSpace( key)) return RESTRICTED_CONTENT; }
				if (hasUsersValue() && ! isCurrentUserInUsers()) return RESTRICTED_CONTENT;
				return body;
			}
		}
	}
	
	public RenderMode getBodyRenderMode() { return RenderMode.INLINE; }
	public boolean isInline() { return true; }
	public Macro.OutputType getOutputType() { return Macro.OutputType.INLINE; }
}
