/*
 * Runs the standard login, then resets an outside post-login destination to "/".
 */
package com.alvolor.actions;

import com.atlassian.confluence.user.actions.LoginAction;
import com.alvolor.core.Zen;

public class SimpleLoginAction extends LoginAction {
	public String execute() throws Exception {
		String result = super.execute();
		if ( isOutsideDestination() ) setOs_destination("/");
		return result;
	}

	/**
	 * Outside means not starting with "/", or starting with "//" or "/\". An unset destination is
	 * never outside.
	 */
	protected boolean isOutsideDestination() {
		return Zen.isSet(getOs_destination()) &&
			(!getOs_destination().startsWith("/") || getOs_destination().startsWith("//") || getOs_destination().startsWith("/\\"));
	}
}
