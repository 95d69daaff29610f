/*
 * Handles self-registration. A new user starts in the unconfirmed group and gets a random token
 * stored in the user's property set. An email from a template page sends them a confirmation link
 * with that token. activate then moves the user to the member group and sets the password chosen
 * when confirming.
 */
package com.alvolor.model;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.user.EntityException;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;
import com.alvolor.core.Zen;
import com.alvolor.email.Email;

import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;

public class SignUp {
	public static final String UNCONFIRMED_USER_GROUP = "unconfirmed-users";
	public static final String CONFIRMED_USER_GROUP = "aug-members";

	public static final String USER_REGISTRATION_TOKEN = "com.alvolor.user.registration.token";
	
	public static final String UTILITY_SPACE_KEY = "AUGutility";
	public static final String REGISTRATION_EMAIL_PAGE_TITLE = "Registration Confirmation Email";
	
	/**
	 * Prefix for the profile property keys; for example FIRST_NAME_KEY is
	 * "com.alvolor.user.first.name".
	 */
	public static final String USER_DATA_KEY = "com.alvolor.user.";
	public static final String FIRST_NAME_KEY = USER_DATA_KEY + "first.name";
	public static final String LAST_NAME_KEY = USER_DATA_KEY + "last.name";
	public static final String COMPANY_KEY = USER_DATA_KEY + "company";
	public static final String CITY_KEY = USER_DATA_KEY + "city";
	public static final String STATE_KEY = USER_DATA_KEY + "state";
	public static final String COUNTRY_CODE_KEY = USER_DATA_KEY + "country.code";
	public static final String COUNTRY_NAME_KEY = USER_DATA_KEY + "country.name";
	
	/**
	 * Adds the confirmed group before removing the unconfirmed one, so if the removal throws, the
	 * user is left in both groups rather than in neither.
	 */
	public static void activate(User user, String password) throws EntityException {
		Zen.addUserToGroup(user, CONFIRMED_USER_GROUP);
		Zen.removeUserFromGroup(user, UNCONFIRMED_USER_GROUP);
		Zen.setPassword(user, password);
	}
	
	public static void addRegistrationToken(User user) {
		 // Overwrites any earlier token, so a link sent before it stops matching what
		 // getRegistrationToken returns.
		 setUserData(user, USER_REGISTRATION_TOKEN, Zen.generateToken());
	}	
	
	public static Pager<String> getAllMemberUsernames() throws EntityException {
		return Zen.getGroupManager().getMemberNames(Zen.getGroup(CONFIRMED_USER_GROUP));
	}

	public static String getRegistrationToken(User user) {
		// Null-safe for the user: a null user yields a null token without touching the property
		// set.
		return user == null ? null : getUserData(user, USER_REGISTRATION_TOKEN);
	}

	/**
	 * Reads a string property from the user's property set, and writes to it in setUserData, under
	 * keys such as the *_KEY constants.
	 */
	public static String getUserData(User user, String field) {
		return Zen.getUserAccessor().getPropertySet(user).getString(field);
	}
	
	public static boolean isUnconfirmedUser(User user) {
		return Zen.isGroupMember(user, UNCONFIRMED_USER_GROUP);
	}	
	
	/**
	 * Returns null when Zen cannot create the user, and also when the confirmation email fails, in
	 * which case the user is still created.
	 */
	public static User registerNewUser(String username, String fullName, String email) {
		// Create the user in an unconfirmed state.
		User user = Zen.createUser(username, fullName, email, Zen.generateToken(), new String[] { UNCONFIRMED_USER_GROUP });
		if (user == null) {
			return null;
		}

		// Add a registration token that they can use to confirm and set passwords.
		addRegistrationToken(user);

		// Email the confirmation page; null also when it could not be sent, as the user cannot
		// confirm without it.
		if (!sendEmail(user, "Atlassian account confirmation")) {
			return null;
		}
		
		return user;
	}

	/**
	 * Every exception, including a missing template page or mail server, is logged and turned into
	 * false.
	 */
	public static boolean sendEmail(User user, String subject) {
		try {
			Map velocityContext = new HashMap();
			velocityContext.putAll(MacroUtils.defaultVelocityContext());
			velocityContext.put("user", user);
			// For user "ann" with token "abc" this yields the base URL followed by
			// "/zen/users/confirm.action?u=ann&t=abc".
			velocityContext.put("url", Zen.getBaseUrl() + "/zen/users/"
					+ "confirm.action?u=" + GeneralUtil.htmlEncode(user.getName()) + '&'
					+ "t=" + getRegistrationToken(user));

			// Render the email body from the template page.
			Page templatePage = Zen.getPage(UTILITY_SPACE_KEY, REGISTRATION_EMAIL_PAGE_TITLE);
			String template = Zen.getBodyAsString(templatePage);
			// The template is first filled by Velocity, then rendered in the context of the
			// template page to produce the HTML body.
			String emailStorageFormat = VelocityUtils.getRenderedContent(template, new VelocityContext(velocityContext));
			String body = Zen.render(emailStorageFormat, templatePage);
			
			// Send email.
			SMTPMailServer smtpMailServer = MailFactory.getServerManager().getDefaultSMTPMailServer();
			Email email = new Email();
			email.setSubject(subject);
			email.setTo(user.getEmail());
			email.setFromRequired(false);
			email.setFromName(smtpMailServer.getDefaultFrom());
			email.setBody(body);
			email.setHtml(true);
			email.send();
			return true;
		} catch (Exception ex) {
			Zen.logError("Failed to send registration confirmation email.", ex);
			return false;
		}
	}
	
	public static void setUserData(User user, String field, String value) {
		Zen.getUserAccessor().getPropertySet(user).setString(field, value);
	}
	
}
