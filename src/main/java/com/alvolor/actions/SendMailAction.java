/*
 * Sends one email built from request parameters. Every getter and setter except those for error
 * delegates to an Email that is created on first access. execute requires a TO address, then
 * sends, and reports any failure through the error property with the error result.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.opensymphony.util.TextUtils;
import com.alvolor.email.Email;

public class SendMailAction extends ConfluenceActionSupport {
	protected Email email;
	protected String error;

	public String execute() throws Exception {
		// This is checked before sending, so a missing recipient returns error without calling
		// send.
		if (!TextUtils.stringSet(getTo())) {
			setError("TO: email address is missing.");
			return "error";
		}

		try {
			getEmail().send();
		} catch (Exception ex) {
			// The exception message becomes the error text, and it may be null if the exception
			// carries none.
			setError(ex.getMessage());
			return "error";
		}

		return "success";
	}

	public boolean isHtml() {
		return getEmail().isHtml();
	}

	public String getBcc() {
		return getEmail().getBcc();
	}

	public String getBody() {
		return getEmail().getBody();
	}

	public String getCc() {
		return getEmail().getCc();
	}

	public Email getEmail() {
		// The Email is created on first use, so setters called in any order all write into the
		// same instance.
		if (email == null) {
			email = new Email();
		}

		return email;
	}

	public String getError() {
		return error;
	}

	public String getExtraData() {
		return getEmail().getExtraData();
	}

	public String getFrom() {
		return getEmail().getFrom();
	}

	public String getFromName() {
		return getEmail().getFromName();
	}

	public String getReplyTo() {
		return getEmail().getReplyTo();
	}

	public String getSubject() {
		return getEmail().getSubject();
	}

	public String getTo() {
		return getEmail().getTo();
	}

	public void setBcc(String aBcc) {
		getEmail().setBcc(aBcc);
	}

	public void setBody(String aBody) {
		getEmail().setBody(aBody);
	}

	public void setCc(String aCc) {
		getEmail().setCc(aCc);
	}

	public void setError(String aError) {
		error = aError;
	}

	public void setExtraData(String extraData) {
		getEmail().setExtraData(extraData);
	}

	public void setFrom(String aFrom) {
		getEmail().setFrom(aFrom);
	}

	public void setFromName(String aFromName) {
		getEmail().setFromName(aFromName);
	}

	/**
	 * Sets the HTML flag that isHtml reads back.
	 */
	public void setHTML(boolean isHtml) {
		getEmail().setHtml(isHtml);
	}

	public void setReplyTo(String aReplyTo) {
		getEmail().setReplyTo(aReplyTo);
	}

	public void setSubject(String aSubject) {
		getEmail().setSubject(aSubject);
	}

	public void setTo(String aTo) {
		getEmail().setTo(aTo);
	}
}
