/*
 * Configures the parent SimpleDivMacro with the CSS class "new-window" and a true isSpan result.
 */
package com.alvolor.macros;

public class NewWindowMacro extends SimpleDivMacro {

    public NewWindowMacro() {
    }

    @Override
    protected String getCssClass() {
        return "new-window";
    }

    @Override
    protected boolean isSpan() {
        return true;
    }
}
