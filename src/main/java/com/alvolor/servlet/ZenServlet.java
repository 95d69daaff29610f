package com.alvolor.servlet;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.setup.webwork.ConfluenceVelocityManager;
import com.atlassian.confluence.velocity.ContextUtils;
import com.atlassian.plugin.servlet.DownloadException;
import com.atlassian.renderer.util.FileTypeUtil;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;
import com.alvolor.draw.SpriteMaker;
import com.alvolor.theme.PluginResourceDownloadStrategy;
import com.alvolor.theme.ResourceDownloadStrategy;
import com.alvolor.theme.ThemeResource;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.theme.settings.ThemeCssCache;
import com.alvolor.theme.settings.ZenThemeSettings;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.context.Context;

/**
 * The ZenServlet class serves Zen theme resources: brand sprites, brand plugin
 * files, unrendered files, CSS and JavaScript bundles, and Velocity-rendered files.
 */
@SuppressWarnings("serial")
public class ZenServlet extends HttpServlet
    {
	    // Keys for the Velocity context values
		public static final String ZEN_DIRECT_URL_KEY = "zenDirectURL";
	    public static final String ZEN_RENDER_URL_KEY = "zenRenderURL";
	    
	    // The path to use to get files that don't need to be rendered--this servlet
	    // supports its own path (to allow resources inside this plugin)
	    protected static final String NO_RENDER_SERVLET_PATH = "/zenservlet/";
	    protected static final String NO_RENDER_BRAND_PLUGIN_SERVLET_PATH = NO_RENDER_SERVLET_PATH + "designs/brands/";
	    protected static final String CSS_BUNDLE_PATH = "/cssbundle/";
	    protected static final String JS_BUNDLE_PATH = "/jsbundle/";
	    public static final String CSS_BUNDLE_FILE_NAME = "/combined.css";
	    public static final String JS_BUNDLE_FILE_NAME = "/combined.js";
	    
	    public static final String SPACE_KEY_PARAMETER = "spaceKey";
	    public static final String PAGE_ID_PARAMETER = "pageId";
	    			
		// keys for the Velocity context
		public static final String CONTEXT_KEY = "context";
		public static final String CONTEXT_PATH_KEY = "contextPath";
		
		// Time constants
		public static final long ONE_YEAR_IN_MILLISECONDS = 60*60*24*365*1000L;

		/**
	     * Given a request, returns the name of the requested file. If no file
	     * was requested, will throw an IOException.
	     */
	    protected static String getRequestedFilename(HttpServletRequest aRequest) throws IOException
	    {
	        String path = aRequest.getPathInfo();
	        // Drops the leading '/' that path info carries.
	        String filename = path.substring(1);

	        // Trim off the zenservlet path information
	        if (filename.startsWith("zenservlet/"))
	        {
	        	// 11 is the length of "zenservlet/".
	        	filename = filename.substring(11);
	        }
	        
	        if (filename.length() == 0)
	        {
	            throw new IOException("No file was requested in " + aRequest.getRequestURL());
	        }

	        // Any ".." segment is refused, so the name cannot climb out of the theme file
	        // location.
	        if (hasParentSegment(filename))
	        {
	            throw new IOException("Invalid file was requested in " + aRequest.getRequestURL());
	        }

	        return filename;
	    }

	    /**
	     * Check whether a relative path contains a parent directory segment
	     */
	    private static boolean hasParentSegment(String aPath)
	    {
	        // Both '/' and '\' are treated as separators, so "a\..\b" is caught as well.
	        for (String segment : aPath.split("[/\\\\]"))
	        {
	            if ("..".equals(segment))
	            {
	                return true;
	            }
	        }
	        return false;
	    }
	    
	    /**
	     * Get the name of the CSS bundle for the request
	     * 
	     * @param aRequest
	     * @return
	     */
	    protected String cssBundleName(HttpServletRequest aRequest)
	    {
	    	if (!isCssBundle(aRequest))
	    	{
	    		return null;
	    	}
	    	
    		String nameInPath = aRequest.getPathInfo().substring(CSS_BUNDLE_PATH.length());
    		// The name is the text between the prefix and "/combined.css". For example,
    		// "/cssbundle/abc/combined.css" gives "abc". A path without that suffix names no bundle.
    		int end = nameInPath.indexOf(CSS_BUNDLE_FILE_NAME);
    		return end < 0 ? null : nameInPath.substring(0, end);
	    }
	    
	    protected void doGet (HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException
	    {
	        try
	        {
	        	// Check to see if this request is for a brand sprite...if so then
	        	// we have to serve them a tailored version
	        	String brandName = brandNameFromIconRequest(aRequest);
	        	// The sprite check must precede the brand-resource check, whose broader pattern
	        	// would also match the sprite path.
	        	if (Zen.isSet(brandName))
	        	{
	        		// The content type is fixed to PNG because the tailored sprite is served from
	        		// another file location.
	        		aResponse.setContentType(FileTypeUtil.getContentType("icons.png"));
	        		
	        		// The sprite is made from the brand's icons unless its icon positions are known.
	        		SpriteMaker.getBrandPositions(brandName);
	        		File brandSprite = SpriteMaker.spriteFileLocation(brandName);
	    		    serveWithoutRendering(brandSprite, aRequest, aResponse);
	        	}
	        	else
	        	{
	            // The content type is derived from the extension of the requested path.
	            aResponse.setContentType(FileTypeUtil.getContentType(aRequest.getPathInfo()));
	            // Brand plugin files win over the other no-render handling when the brand is a
	            // registered plugin.
	            if (!serveBrandPluginResource(aRequest, aResponse))
	            {
		            if (isNoRender(aRequest))
		            {
		            	serveWithoutRendering(aRequest, aResponse);
		            }
		            else if (isCssBundle(aRequest))
		            {
		            	serveCssBundle(aRequest, aResponse);
		            }
		            else if (isJavascriptBundle(aRequest))
		            {
		            	serveJavascriptBundle(aRequest, aResponse);
		            }
		            else
		            {
		                String contents = renderRequestedFile(aRequest);
		                aResponse.setHeader("Content-Length", Long.toString(contents.getBytes(aResponse.getCharacterEncoding()).length));
		                aResponse.getWriter().write(contents);
		            }
	            }
	        	}
	        }
	        catch (IOException anException)
	        {
	            // Discards any partly written output so the error page is not mixed with it. Only
	            // IOExceptions are turned into a 500.
	            aResponse.resetBuffer();
	            aResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, anException.toString());
	        }
	        aResponse.flushBuffer();
	    }

	    /**
	     * Used for determining If-Modified-Since headers
	     */
	    @Override
	    public long getLastModified (HttpServletRequest aRequest)
	    {
	    	// Rendered and bundle responses use the default, so the container does no
	    	// conditional-GET check for them.
	    	if (!isNoRender(aRequest))
	    	{
	    		return super.getLastModified(aRequest);
	    	}
	    	
	    	if (isPluginResourceRequest(aRequest))
	    	{
	    		// Files inside the plugin have no useful file date, so the plugin load time stands
	    		// in for all of them.
	    		return ThemeResource.getZenPluginLoaded().getTime();
	    	}

	    	try
	    	{
	    		// Brand files, the sprite included, lie in the brand folder, not the theme folder.
	    		if (aRequest.getPathInfo().startsWith(NO_RENDER_BRAND_PLUGIN_SERVLET_PATH))
	    		{
	    			String brandPath = getRequestedFilename(aRequest).substring(NO_RENDER_BRAND_PLUGIN_SERVLET_PATH.length() - NO_RENDER_SERVLET_PATH.length());
	    			return new File(BrandPlugin.getBrandDirectory(), brandPath).lastModified();
	    		}
	    		return requestedFile(aRequest).lastModified();
	    	} 
	    	catch (IOException e)
	    	{
	    		Zen.logError("Couldn't access timestamp for resource: " + aRequest.getPathInfo(), e);
	    		return super.getLastModified(aRequest);
	    	} 
	    }
	    
	    /**
	     * Get the rendered object (page or space) from the given request
	     * 
	     * @param aRequest
	     * @return
	     */
	    protected Object getThemedObject(HttpServletRequest aRequest)
	    {
	    	long requestedPageId = TextUtils.parseLong(aRequest.getParameter(PAGE_ID_PARAMETER));
	    	// A page id takes precedence over a space key.
	    	if (requestedPageId > 0)
	    	{
	    		return Zen.getPageOrBlogPost(requestedPageId);
	    	}
	    	
	    	String requestedSpaceKey = aRequest.getParameter(SPACE_KEY_PARAMETER);
	    	if (TextUtils.stringSet(requestedSpaceKey))
	    	{
	    		return Zen.getSpace(requestedSpaceKey);
	    	}
	    	
	    	return null;
	    }
	    
	    /**
	     * Get the velocity context to render the requested file
	     * 
	     * @param aRequest
	     * @return
	     */
	    @SuppressWarnings("deprecation")
		protected Context getZenVelocityContext(HttpServletRequest aRequest)
	    {
	        Context velocityContext = ConfluenceVelocityManager.getConfluenceVelocityContext();

	        // Put the Zen URL for the context	       
	        velocityContext.put(ZEN_DIRECT_URL_KEY, ThemeResource.directURL());
	        velocityContext.put(ZEN_RENDER_URL_KEY, ThemeResource.renderURL());
	        
	        // Make sure that the settings are also available
	        String requestedPageId = aRequest.getParameter(PAGE_ID_PARAMETER);
	    	String requestedSpaceKey = aRequest.getParameter(SPACE_KEY_PARAMETER);
	    	ZenThemeSettings settings;
	    	// Same precedence as getThemedObject. A non-numeric or unknown pageId finds no page, which
	    	// gives the default settings.
	    	if (TextUtils.stringSet(requestedPageId))
	    	{
	    		settings = ZenThemeSettings.getSettings(Zen.getPageOrBlogPost(requestedPageId));
	    	}
	    	else if (TextUtils.stringSet(requestedSpaceKey))
	    	{
	    		// spaceKey is put only in this branch. In the page branch it is set below from the
	    		// page itself.
	    		velocityContext.put(SPACE_KEY_PARAMETER, requestedSpaceKey);
	    		settings = ZenThemeSettings.getSettings(Zen.getSpace(requestedSpaceKey));
	    	}
	    	else
	    	{
		        settings = ZenThemeSettings.getGlobalSettings(); 
	    	}
	    	
	        // The settings are added after the URL keys, so a setting with the same name replaces
	        // them.
	        ContextUtils.putAll(velocityContext, settings.getContextWithSettings());
	        
	        // Also make sure some of the context that the themed object has is available
	        if (TextUtils.stringSet(requestedPageId))
	    	{
	    		AbstractPage requestedPage = Zen.getPageOrBlogPost(requestedPageId);
	    		if (requestedPage != null)
	    		{
	    			velocityContext.put(CONTEXT_KEY, requestedPage.getType());
	    			velocityContext.put(SPACE_KEY_PARAMETER, requestedPage.getSpaceKey());
	    		}
	    	}

	        return velocityContext;
	    }
	    
	    // Check if the request is for a CSS file bundle
	    protected boolean isCssBundle(HttpServletRequest aRequest)
	    {
	    	return aRequest.getPathInfo().startsWith(CSS_BUNDLE_PATH);
	    }
	    
	    // Check if the request is for a JavaScript file bundle
	    protected boolean isJavascriptBundle(HttpServletRequest aRequest)
	    {
	    	return aRequest.getPathInfo().startsWith(JS_BUNDLE_PATH);
	    }
	    
	    // Check if the request is for a file that is not to be rendered
	    protected boolean isNoRender(HttpServletRequest aRequest)
	    {
	    	return aRequest.getPathInfo().startsWith(NO_RENDER_SERVLET_PATH);
	    }
	    
	    // Check if the request is for a file in the plugin resource
	    protected boolean isPluginResourceRequest(HttpServletRequest aRequest)
	    {
	    	// In developer mode, files are always read from disk. Brand paths are never served
	    	// from the plugin.
	    	return !Zen.isDeveloperMode() && !aRequest.getPathInfo().startsWith(NO_RENDER_BRAND_PLUGIN_SERVLET_PATH);	    			
	    }
	    
	    /**
	     * Get the name of the JavaScript bundle for the request
	     * 
	     * @param aRequest
	     * @return
	     */
	    protected String javascriptBundleName(HttpServletRequest aRequest)
	    {
	    	if (!isJavascriptBundle(aRequest))
	    	{
	    		return null;
	    	}
	    	
    		String nameInPath = aRequest.getPathInfo().substring(JS_BUNDLE_PATH.length());
    		int end = nameInPath.indexOf(JS_BUNDLE_FILE_NAME);
    		return end < 0 ? null : nameInPath.substring(0, end);
	    }
	    
	    /**
	     * Render the file at the location given by the request
	     * 
	     * @param aRequest
	     * @return
	     * @throws IOException
	     */
	    protected String renderRequestedFile(HttpServletRequest aRequest) throws IOException
	    {
	        String filePath = ThemeResource.getServerFileLocation(getRequestedFilename(aRequest));
	        Context velocityContext = getZenVelocityContext(aRequest);

	        return Zen.renderWithVelocityContext(filePath, velocityContext);
	    }
	    
	    /**
	     * Turn the request into a file we can serve
	     * 
	     * @param aRequest
	     */
	    protected File requestedFile(HttpServletRequest aRequest) throws IOException
	    {
	    	return new File(ThemeResource.getServerFileLocation(getRequestedFilename(aRequest)));
	    }
	    
	    /**
	     * Get the file in the plugin resources matching the request
	     *
	     * @param aRequest
	     * @return
	     * @throws IOException
	     */
	    protected File requestedPluginFile(HttpServletRequest aRequest) throws IOException
	    {
	    	return new File(ThemeResource.getPluginResource(getRequestedFilename(aRequest)));
	    }
	    
	    /**
	     * Get the brand name from the sprite icon request
	     * 
	     * @param aRequest
	     * @return
	     */
	    protected String brandNameFromIconRequest(HttpServletRequest aRequest)
	    {
	    	// find() rather than matches(), so the pattern may match within a longer path. The
	    	// pattern is recompiled on every call.
	    	Pattern pattern = Pattern.compile("/zenservlet/designs/brands/([^/]+)/sprite/icons.png");
	    	Matcher matcher = pattern.matcher(aRequest.getPathInfo());
	    	
	    	if (!matcher.find())
	    	{
	    		return null;
	    	}
	    	
	    	return matcher.group(1);
	    }
	    
	    /**
	     * Serve a resource provided as part of a brand plugin
	     *
	     * @param aRequest
	     * @param aResponse
	     */
	    protected boolean serveBrandPluginResource(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	    {
	    	Pattern pattern = Pattern.compile("/zenservlet/designs/brands/([^/]+)/(.*)");
	    	Matcher matcher = pattern.matcher(aRequest.getPathInfo());
	    	
	    	if (!matcher.find())
	    	{
	    		return false;
	    	}
	    	
	    	String brandName = matcher.group(1);
	    	// For an unknown brand this returns false, and the request falls through to normal
	    	// no-render handling.
	    	if (!BrandPlugin.isPlugin(brandName))
	    	{
	    		return false;
	    	}
	    	
	    	BrandPlugin brandPlugin = BrandPlugin.getPlugin(brandName);
	    	
	    	String requestedPath = matcher.group(2);
	    	// Returns true after sending 404 so doGet does not try another handler.
	    	if (hasParentSegment(requestedPath))
	    	{
	    		aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "The file you were looking for was not found");
	    		return true;
	    	}
	    	File realFile = brandPlugin.absolutePath(requestedPath);
	    	
	    	serveWithoutRendering(realFile, aRequest, aResponse);
	    	return true;
	    }
	    
	    /**
	     * Serve a bundle of CSS
	     * 
	     * @param aRequest
	     * @param aResponse
	     */
	    protected void serveCssBundle(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	    {
	    	// Build the name of this bundle
	    	String cssBundleName = cssBundleName(aRequest);
	    	String cssContents = ThemeCssCache.get(cssBundleName);
	    	
	    	// A missing cache entry is served as an empty body with a 200 status and the same long
	    	// expiry.
	    	if (cssContents == null)
	    	{
	    		cssContents = "";
	    	}
	    	
	    	aResponse.setHeader("Content-Length", Long.toString(cssContents.getBytes(aResponse.getCharacterEncoding()).length));
	    	
	        setDistantExpiration(aResponse);
	        
	        // Instead of read the bytes from the requested resource here, let's
	        // send them from the CSS cache
	    	aResponse.getWriter().print(cssContents);
	    	aResponse.getWriter().flush();
	    }
	    
	    /**
	     * Serve a bundle of JavaScript
	     * 
	     * @param aRequest
	     * @param aResponse
	     */
	    protected void serveJavascriptBundle(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	    {
	    	// Build the name of this bundle
	    	String javascriptBundleName = javascriptBundleName(aRequest);
	    	
	    	// If the user is asking for brand JavaScript, then transform the cache key
	    	if ("true".equals(aRequest.getParameter("brandjs")))
	    	{
	    		// Brand JavaScript is stored in the same cache under a transformed key.
	    		javascriptBundleName = ZenThemeSettings.brandJavaScriptCacheKey(javascriptBundleName);
	    	}
	    	
	    	String javascriptContents = ThemeCssCache.get(javascriptBundleName);
	    	
	    	if (javascriptContents == null)
	    	{
	    		javascriptContents = "";
	    	}
	    	
	    	aResponse.setHeader("Content-Length", Long.toString(javascriptContents.getBytes(aResponse.getCharacterEncoding()).length));
	    	
	        setDistantExpiration(aResponse);
	        
	        // Instead of read the bytes from the requested resource here, let's
	        // send them from the JavaScript cache
	    	aResponse.getWriter().print(javascriptContents);
	    	aResponse.getWriter().flush();
	    }
	    
	    /**
	     * Serve a file from a plugin, using plugin framework resources
	     *
	     * @param aRequest
	     * @param aResponse
	     */
	    protected void servePluginResourceWithoutRendering(File requestedResource, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	    {
	    	PluginResourceDownloadStrategy downloadStrategy = (PluginResourceDownloadStrategy) ContainerManager.getInstance().getContainerContext().createComponent(PluginResourceDownloadStrategy.class);
		    
	    	setDistantExpiration(aResponse);

		    try
	    	{
		    	downloadStrategy.setRequestedResource(requestedResource);
	    		downloadStrategy.serveFile(aRequest, aResponse);
	    	}
	    	catch (DownloadException e)
	    	{
	    		Zen.logError("Error while serving file for request:" + aRequest.getRequestURI());
	    		// Once the response is committed, headers can no longer change, so sendError is
	    		// skipped.
	    		if (!aResponse.isCommitted())
	    		{
	    			aResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while serving file");
	    		}
	    	}	        
	    }
	    
	    /**
	     * Serve a file without rendering it
	     * 
	     * @param aRequest
	     * @param aResponse
	     */
	    protected void serveWithoutRendering(File requestedResource, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	    {
			ResourceDownloadStrategy downloadStrategy = (ResourceDownloadStrategy) ContainerManager.getInstance().getContainerContext().createComponent(ResourceDownloadStrategy.class);
			
	        // Existence is checked before any header is set, so a 404 carries no caching headers.
	        if (!requestedResource.exists() || requestedResource.isDirectory())
	        {
	            aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "The file you were looking for was not found");
	            return;
	        }
	        
	        aResponse.setHeader("Content-Length", Long.toString(requestedResource.length()));
	        setDistantExpiration(aResponse);
	        try
	        {
	            downloadStrategy.setRequestedResource(requestedResource);
	            downloadStrategy.serveFile(aRequest, aResponse);
	        }
	        catch (DownloadException e)
	        {
	            Zen.logError("Error while serving file for request:" + aRequest.getRequestURI());
	            if (!aResponse.isCommitted())
	            {
	                aResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while serving file");
	            }
	        }
	    }
	    
	    /**
	     * Dispatch to the plugin resource or the real resource, as appropriate
	     * to serve the current request
	     */
	    protected void serveWithoutRendering(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	    {
	    	// The plugin or disk decision must match getLastModified so timestamps refer to the
	    	// file actually served.
	    	if (isPluginResourceRequest(aRequest))
	    	{
	    		servePluginResourceWithoutRendering(requestedPluginFile(aRequest), aRequest, aResponse);
	    	}
	    	else
	    	{
	    		serveWithoutRendering(requestedFile(aRequest), aRequest, aResponse);
	    	}
	    }
	    
	    protected void setDistantExpiration(HttpServletResponse aResponse)
	    {
	        // Javascript/CSS/images/css can be set to expire far into the future.
	        aResponse.setDateHeader("Expires", System.currentTimeMillis() + ONE_YEAR_IN_MILLISECONDS);
	        aResponse.setHeader("Cache-Control", "max-age=" + ONE_YEAR_IN_MILLISECONDS / 1000);
	    }
	}
