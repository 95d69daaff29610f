/*
 * Lets an administrator in developer mode apply, undo or redo changes to a named brand's
 * properties. validate() checks admin rights, developer mode and whether the brand is built in,
 * adding one action error for each check that fails. apply pushes the new JSON to BrandPlugin and
 * then records the original and new JSON as one change on that brand's undo stack, which undo and
 * redo act on. The brand name and JSON strings are set through the setters before an action method
 * runs.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.webwork.interceptor.ServletRequestAware;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.theme.settings.BrandUndoStack;

import javax.servlet.http.HttpServletRequest;

public class EditBrandAction extends ConfluenceActionSupport implements ServletRequestAware {
  protected HttpServletRequest servletRequest;
  protected String brandName;
  protected String brandPropertiesJSON;
  protected String originalBrandPropertiesJSON;
  protected String url;
  
  public String apply() throws Exception {
	  BrandPlugin.apply(getBrandName(), getBrandPropertiesJSON());
	  // The change is recorded only after BrandPlugin.apply returns without throwing, so a failed
	  // apply leaves the undo stack untouched; the original JSON stored here is the value the
	  // client supplied.
	  BrandUndoStack.getUndoStack(getBrandName()).addChange(getOriginalBrandPropertiesJSON(), getBrandPropertiesJSON());
	  return SUCCESS;
  }
  
  public String redo() throws Exception {
	  BrandUndoStack.getUndoStack(getBrandName()).redo();
	  return SUCCESS;
  }
  
  public String undo() throws Exception {
	  BrandUndoStack.getUndoStack(getBrandName()).undo();
	  return SUCCESS;
  }
  
  public String getBrandName() {
	  return brandName;
  }
  
  public String getBrandPropertiesJSON() {
	  return brandPropertiesJSON;
  }
  
  public MultiPartRequestWrapper getMultiPartRequest() {
	  // Throws ClassCastException when the injected request is not a multipart request.
	  return (MultiPartRequestWrapper)getServletRequest();
  }
  
  public String getOriginalBrandPropertiesJSON() {
	  return originalBrandPropertiesJSON;
  }
  
  public HttpServletRequest getServletRequest() {
	  return servletRequest;
  }
  
  public String getUrl() {
	  return url;
  }
  
  public void setBrandName(String brandName) {
	  this.brandName = brandName;
  }
  
  public void setBrandPropertiesJSON(String brandPropertiesJSON) {
	  this.brandPropertiesJSON = brandPropertiesJSON;
  }
  
  public void setOriginalBrandPropertiesJSON(String originalBrandPropertiesJSON) {
	  this.originalBrandPropertiesJSON = originalBrandPropertiesJSON;
  }
  
  public void setServletRequest(HttpServletRequest request) {
	  servletRequest = request;
  }
  
  public void setUrl(String url) {
	  this.url = url;
  }
  
  @Override
  public void validate() {
	  super.validate();
	  // The checks are independent, so a non-admin outside developer mode editing a built-in brand
	  // receives all three errors at once.
	  if (!Zen.isConfluenceAdministrator()) {
		  addActionError("You must have Confluence Admin privileges to edit a brand.");
	  }
	  if (!Zen.isDeveloperMode()) {
		  addActionError(getText("You must be in development mode to edit the brand."));
	  }
	  // Matches by the exact brand name held in the built-in set.
	  if (BrandPlugin.BUILT_IN_BRANDS.contains(getBrandName())) {
		  addActionError(getText("You can't modify the built-in brands. Make a copy using the Manage Brand Plugins administration screen."));
	  }
  }
}
