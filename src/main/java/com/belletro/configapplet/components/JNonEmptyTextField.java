/*
 * Text field whose check passes any non-empty text and, for empty text, fails with the message
 * "Field cannot be empty."
 */
package com.belletro.configapplet.components;

import javax.swing.JTextField;

/**
 * A text field that only validates if the field contains a value.
 * 
 */
public class JNonEmptyTextField extends AbstractValidatingTextField {

    private static final long serialVersionUID = -7905387810331464751L;

    public JNonEmptyTextField() {
        super();
    }
    
    public JNonEmptyTextField(int columns) {
        super(columns);
    }

    @Override
    protected boolean validateField(JTextField field) {
        boolean valid = false;

        // Whitespace counts as content, so a single space passes.
        if(field.getText() != null && !field.getText().isEmpty()) {
            valid = true;
        } else {
            validationMessage = "Field cannot be empty.";
        }
        
        return valid;
    }
}
