package com.atlassian.confluence.mail.notification;

/**
 * Stand-in for Confluence's maker of conversion contexts for notification mail, which the
 * notification templates get in their context.
 */
public class ConversionContextCreator
{
}
