/*
 * Checked exception that carries only a message text and adds no fields.
 */
package com.alvolor.exceptions;

public class DuplicatePageTitleException extends Exception {
    public DuplicatePageTitleException(String aString) {
        super(aString);
    }
}
