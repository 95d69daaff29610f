/*
 * Checked exception that carries only a message text and adds no fields.
 */
package com.alvolor.exceptions;

public class PublishConflictException extends Exception {
    public PublishConflictException(String aString) {
        super(aString);
    }
}
