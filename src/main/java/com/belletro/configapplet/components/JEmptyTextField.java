/*
 * Text field whose validateField accepts every text, empty included, and never sets a validation
 * message.
 */
package com.belletro.configapplet.components;

import javax.swing.JTextField;

/**
 * A text field that always validates. 
 * 
 */
public class JEmptyTextField extends AbstractValidatingTextField {

    private static final long serialVersionUID = -7905387810331464751L;

    public JEmptyTextField() {
        super();
    }
    
    public JEmptyTextField(int columns) {
        super(columns);
    }

    @Override
    protected boolean validateField(JTextField field) {
        return true;
    }
}
