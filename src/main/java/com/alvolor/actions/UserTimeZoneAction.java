/*
 * Sets the current user's time zone from the userTimeZone parameter and reports a confirmation
 * message through result.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.TimeZone;
import com.alvolor.core.Zen;

public class UserTimeZoneAction extends ConfluenceActionSupport {
	protected String userTimeZone;
	protected String result;

	public String execute() throws Exception {
		// Errors are collected rather than returned at once, so both checks run and are tested
		// together below.
		if (!Zen.isSet(getUserTimeZone())) {
			addActionError("No timezone was provided.");
		}

		TimeZone timeZone = TimeZone.getInstance(getUserTimeZone());

		if (timeZone == null) {
			addActionError("No matching timezone was found.");
		}

		if (hasActionErrors()) {
			return "error";
		}

		// This is reached only when neither check added an error, so timeZone is non-null here.
		Zen.setUserTimeZone(Zen.getUser(), timeZone);

		setResult("Your time zone was changed.");

		return "success";
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getUserTimeZone() {
		return userTimeZone;
	}

	public void setUserTimeZone(String userTimeZone) {
		this.userTimeZone = userTimeZone;
	}
}
