/*
 * Extends the mail library's Email with a send routine that checks the addresses, appends optional
 * extra text to the body and hands the message to the default SMTP server. Callers fill in
 * recipients, body and settings through the setters, may call fromCurrentUser, and then call send.
 * Each call to send writes the combined body back onto the message, so a second send appends the
 * extra block again.
 */
package com.alvolor.email;

import com.atlassian.mail.MailException;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.opensymphony.util.TextUtils;
import com.alvolor.core.Zen;

public class Email extends com.atlassian.mail.Email {

    /**
     * When true, send rejects a message that has no sender address; it is false by default.
     */
    protected boolean isFromRequired = false;
    /**
     * Text added to the body under an 'Additional Information' heading at send time, but only when
     * Zen.isSet accepts it.
     */
    protected String extraData;

    /**
     * Looks up the default SMTP server on each call rather than keeping one in a field.
     */
    protected static SMTPMailServer getSmtpMailServer() throws MailException {
        return MailFactory.getServerManager().getDefaultSMTPMailServer();
    }

    public Email() {
        // the superclass needs a recipient to construct; the placeholder is cleared right away
        super("hack");
        setTo(null);
    }


    /**
     * Copies the logged-in user's address and full name into the sender fields; for an anonymous
     * user the sender fields are left as they were.
     */
    public void fromCurrentUser() {
        if (!Zen.isAnonymousUser()) {
            setFrom(Zen.getUser().getEmail());
            setFromName(Zen.getUser().getFullName());
        }
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isFromRequired() {
        return isFromRequired;
    }

    public boolean isHtml() {
        // The comparison ignores case, so 'TEXT/HTML' also counts as HTML.
        return getMimeType().equalsIgnoreCase("text/html");
    }

    public void send() throws Exception {
        // At least one of To, Cc or Bcc must be non-empty. The sender is checked only when
        // isFromRequired is true.
        if(!(TextUtils.stringSet(getTo()) || TextUtils.stringSet(getCc()) || TextUtils.stringSet(getBcc()))) {
            throw new IllegalArgumentException("TO: is missing");
        }

        if(isFromRequired() && !TextUtils.stringSet(getFrom())) {
            throw new IllegalArgumentException("FROM: is missing");
        }

        try {
            String body = getBody();
            if(Zen.isSet(getExtraData())) {
                // Example: body "Hi" with extra data "ref 7" becomes "Hi", two newlines, the
                // dashed rule, the heading, two newlines, then "ref 7".
                body += "\n\n-----------------------\nAdditional Information:\n\n" + getExtraData();
            }
            // The combined text is stored on the message itself, because the server's send reads
            // the body from this object.
            setBody(body);

            getSmtpMailServer().send(this);
        } catch(Exception ex) {
            // let calling code handle it
            System.out.println("Error sending email:");
            ex.printStackTrace();
            throw ex;
        }
    }

    public void setExtraData(String aExtraData) {
        extraData = aExtraData;
    }

    public void setFromRequired(boolean aFromRequired) {
        isFromRequired = aFromRequired;
    }

    /**
     * Maps the flag to one of two MIME types, which isHtml reads back.
     */
    public void setHtml(boolean isHtml) {
        setMimeType(isHtml ? "text/html" : "text/plain");
    }
}
