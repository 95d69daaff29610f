package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.AttachmentResource;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in for Confluence's attachment upload request: the files of a multipart request, read
 * through WebWork's MultiPartRequestWrapper.
 */
public class AttachmentUploadRequest
{
	private final List<AttachmentResource> resources = new ArrayList<AttachmentResource>();

	/** Takes every file of every file field of the request. */
	public AttachmentUploadRequest(MultiPartRequestWrapper aRequest)
	{
		Enumeration<?> fields = aRequest.getFileParameterNames();
		while (fields != null && fields.hasMoreElements())
		{
			String field = (String) fields.nextElement();
			File[] files = aRequest.getFiles(field);
			String[] names = aRequest.getFileNames(field);
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i] != null)
					resources.add(new AttachmentResource(files[i], names[i]));
		}
	}

	public int getResourceCount()
	{
		return resources.size();
	}

	public List<AttachmentResource> getResources()
	{
		return resources;
	}
}
