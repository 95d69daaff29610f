/*
 * Declares an empty class with no fields or methods.
 */
package com.alvolor.macros.editor;

@SuppressWarnings({"UnusedDeclaration"})
public class MacroEditor {
}
