/*
 * Accepts multipart uploads of brand image files from Confluence administrators, writes each file
 * into the brand's image location and answers with the list of files written. validate rejects
 * non-multipart or failed requests, too many files, blank names, and any file or brand name that
 * is not a single path segment. execute then rereads the same request, streams each resource to
 * BrandPlugin.getImageLocation and records its name and size. getBean supplies that list to the
 * response, whose result name is json unless the request sets another.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.core.Beanable;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.actions.AttachmentUploadRequest;
import com.atlassian.confluence.util.GeneralUtil;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.webwork.interceptor.ServletRequestAware;
import com.alvolor.core.Zen;
import com.alvolor.theme.settings.BrandPlugin;
import com.alvolor.util.ZenFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class BrandFileAction extends ConfluenceActionSupport implements ServletRequestAware, Beanable { 
	/**
	 * Set through ServletRequestAware; both validate and execute cast it to the multipart wrapper.
	 */
	private HttpServletRequest request;
	private List<Attachment> attachmentsAdded = new ArrayList<Attachment>();
	private String responseFormat = "json";
	protected String brandName;

	@Override
	public void validate() {
		// Returns straight away, because every check below needs a multipart request.
		if ( !(request instanceof MultiPartRequestWrapper) ) {
			addActionError(getText("attachment.upload.error.invalid.request"));
			return;
		}
		MultiPartRequestWrapper multiPartRequest = (MultiPartRequestWrapper)request;
		if ( multiPartRequest.hasErrors() ) {
			// Replaces any earlier errors with one file-too-large message per multipart error.
			setActionErrors(getMultiPartErrors(multiPartRequest));
			return;
		}
		AttachmentUploadRequest uploadRequest = new AttachmentUploadRequest(multiPartRequest);
		// Too many files is recorded, but the per-file checks still run, so one submission can
		// report several errors.
		if (uploadRequest.getResourceCount() > getMaxAttachments()) {
			addActionError("error.max.attachments.upload", new Object[]{ getMaxAttachments() });
		}

		for (AttachmentResource file: uploadRequest.getResources()) {
			if (StringUtils.isBlank(file.getFilename())) {
				addActionError("fileName.required");
			} else if ( !isSinglePathSegment(file.getFilename()) ) {
				addActionError("Invalid file name: " + file.getFilename());
			}
		}

		// A null brand name skips this check.
		if ( brandName != null && !isSinglePathSegment(brandName) ) {
			addActionError("Invalid brand name.");
		}
	}

	/**
	 * Rejects null, any slash or backslash, . and .., and anything File.getName would shorten;
	 * e.g. logo.png passes, while a/b.png and ..\x fail.
	 */
	private static boolean isSinglePathSegment(String name) {
		if ( name == null ) return false;
		if ( name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 ) return false;
		if ( ".".equals(name) || "..".equals(name) ) return false;
		return new File(name).getName().equals(name);
	}

	private Collection<String> getMultiPartErrors(MultiPartRequestWrapper multiPartRequest) {
		Collection<String> result = new ArrayList<String>();
		for (Object error : multiPartRequest.getErrors()) {
			result.add(GeneralUtil.getUploadFileTooLargeMessage((String) error));
		}

		return result;
	}

	public String execute() throws Exception {
		AttachmentUploadRequest uploadRequest = new AttachmentUploadRequest((MultiPartRequestWrapper)request);
		for ( AttachmentResource resource : uploadRequest.getResources() ) {
			File imageLocation = BrandPlugin.getImageLocation(getBrandName(), resource.getFilename());
			ZenFile.writeInputStream(resource.getInputStream(), imageLocation);
			// These Attachment objects carry just the file name and the size read back from the
			// written file, for the response.
			Attachment added = new Attachment();
			added.setFileName(resource.getFilename());
			added.setFileSize(imageLocation.length());
			attachmentsAdded.add(added);
		}
		// The result name is the response format, json by default.
		return responseFormat;
	}

	public Object getBean() {
		// Double-brace initializer: an anonymous HashMap subclass holding the list of added
		// attachments.
		return new HashMap<String, Object>() {{
			put("attachmentsAdded", attachmentsAdded);
		}};
	}

	private int getMaxAttachments() {
		return settingsManager.getGlobalSettings().getMaxAttachmentsInUI();
	}

	@Override
	public boolean isPermitted() {
		// Requires both the standard permission check and Confluence administrator status.
		return super.isPermitted() && Zen.isConfluenceAdministrator();
	}

	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponseFormat(String responseFormat) {
		this.responseFormat = responseFormat;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
