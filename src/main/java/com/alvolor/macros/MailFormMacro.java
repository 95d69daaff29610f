/*
 * Prepares a mail form: it decides which fields to show and which of them are required, email,
 * textarea, hidden or disabled, and passes each list to the template. Most field lists are
 * comma-separated values read through stringValue, each paired with one of the field-key constants
 * as the second argument. Each shown field gets a default label parameter, taken from a text
 * lookup or a titleized field name, and getLabel reads it back from the velocity context.
 * Subclasses can override isAdminOnly so that the macro is refused when written directly on a
 * page.
 */
package com.alvolor.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.renderer.v2.macro.MacroException;
import com.alvolor.core.Zen;
import com.alvolor.util.ZenList;
import com.alvolor.util.ZenString;

import java.util.Iterator;
import java.util.Map;

public class MailFormMacro extends NoBodyMacro {

    public static final String TEMPLATE_NAME = "zen/templates/mail-form.vm";
    public static final String STANDARD_FIELDS_KEY = "mail.form.fields.standard";
    public static final String DEFAULT_FIELDS_KEY = "mail.form.fields.default";
    public static final String REQUIRED_FIELDS_KEY = "mail.form.fields.required";
    public static final String EMAIL_FIELDS_KEY = "mail.form.fields.email";
    public static final String TEXTAREA_FIELDS_KEY = "mail.form.fields.textarea";
    public static final String LABEL_KEY_PREFIX = "mail.form.label.";
    public static final String LABEL_PARAMETER_KEY_SUFFIX = "Label";
    public static final String OPTIONS_PARAMETER_KEY_SUFFIX = "Options";
    public static final String TO_FIELD = "to";

    @Override
    public synchronized String execute(Map parameters, String body, ConversionContext context) throws MacroExecutionException {
        super.execute(parameters, body, context);
        try {
            // isAdminOnly returns false here, so this check matters only in subclasses.
            // containsMacro parses the page content; its XhtmlException is logged and reported as
            // a macro error.
            if (isAdminOnly() && Zen.containsMacro(getPage(), "mail-form")) {
                throw new MacroExecutionException("Security Violation: Can't use {mail-form} directly in a page.");
            }
        } catch (XhtmlException ex) {
            Zen.logError("Invalid content on page: " + getPage(), ex);
            throw new MacroExecutionException("Invalid content on page: " + getPage());
        }

        ZenList fields = getFields("fields", DEFAULT_FIELDS_KEY);
        ZenList requiredFields = getFields("required", REQUIRED_FIELDS_KEY);
        // ensureContains is used so that required fields are part of the shown fields even when
        // the fields parameter leaves them out.
        fields.ensureContains(requiredFields);
        velocityContextAdd("fields", fields);
        velocityContextAdd("requiredFields", requiredFields);

        velocityContextAdd("emailFields", getFields("email", EMAIL_FIELDS_KEY));
        velocityContextAdd("textareaFields", getFields("textarea", TEXTAREA_FIELDS_KEY));

        // extraFields starts from fields and then has the standard fields removed, leaving only
        // the custom ones.
        ZenList extraFields = new ZenList(fields);
        extraFields.subtract(getFields(null, STANDARD_FIELDS_KEY));
        velocityContextAdd("extraFields", extraFields);

        Iterator it = fields.iterator();
        while (it.hasNext()) {
            String field = (String) it.next();
            // The label for a field such as "phone" is set as the default for parameter key
            // "phoneLabel".
            setDefaultParameter(getLabelKey(field), getDefaultLabel(field));
        }

        // When from is "@user" and the viewer is signed in, the sender is filled with that user's
        // email and full name; anonymous viewers get no prefill.
        if (isValue("from", "@user") && !Zen.isAnonymousUser()) {
            velocityContextAdd("from", Zen.getUser().getEmail());
            velocityContextAdd("fromName", Zen.getUser().getFullName());
        }

        velocityContextAdd("hiddenFields", ZenString.split(stringValue("hidden"), ","));

        ZenList disabledFields = new ZenList(ZenString.split(stringValue("disabled"), ","));
        // A preset "to" value is locked by adding "to" to the disabled fields.
        if (hasStringValue(TO_FIELD)) {
            disabledFields.ensureContains(TO_FIELD);
        }
        velocityContextAdd("disabledFields", disabledFields);

        return renderTemplate(TEMPLATE_NAME);
    }

    public String getDefaultLabel(String field) {
        String defaultLabel = Zen.getText(LABEL_KEY_PREFIX + field);
        // An equal result means Zen.getText gave back the key itself, that is, no text was found,
        // so the titleized field name is used instead.
        return defaultLabel.equals(LABEL_KEY_PREFIX + field) ? ZenString.titleize(field) : defaultLabel;
    }

    protected ZenList getFields(String key, String defaultKey) {
        return new ZenList(ZenString.split(stringValue(key, defaultKey), ","));
    }

    /**
     * Looks up the key built by getLabelKey, the same key that execute gave a default label.
     */
    public Object getLabel(String field) {
        return getVelocityContext().get(getLabelKey(field));
    }

    public String getLabelKey(String field) {
        return field + LABEL_PARAMETER_KEY_SUFFIX;
    }

    /**
     * Options for a field such as "color" are read from the velocity context under "colorOptions".
     */
    public Object getOptions(String field) {
        return getVelocityContext().get(getOptionsKey(field));
    }

    public String getOptionsKey(String field) {
        return field + OPTIONS_PARAMETER_KEY_SUFFIX;
    }

    /**
     * Builds one label key per standard field, for example "emailLabel" for "email".
     */
    protected ZenList getStandardFieldLabels() {
        ZenList labels = new ZenList();
        Iterator it = getFields(null, STANDARD_FIELDS_KEY).iterator();
        while (it.hasNext()) {
            String field = (String) it.next();
            labels.add(getLabelKey(field));
        }
        return labels;
    }

    /**
     * The value is the velocity context entry whose key is the field name itself.
     */
    public Object getValue(String field) throws MacroException {
        return getVelocityContext().get(field);
    }

    /**
     * False here; a subclass that returns true makes execute reject pages that contain the
     * mail-form macro directly.
     */
    protected boolean isAdminOnly() {
        return false;
    }

    @Override
    public Macro.OutputType getOutputType() {
        // Block output, unlike the inline macros beside it.
        return Macro.OutputType.BLOCK;
    }
}
