package com.belletro.configapplet.components;

import javax.swing.JTextField;

/**
 * Like JNumericField, but empty text is valid. Non-empty text must be a whole number within the
 * bounds, 0 to 255 inclusive by default.
 */
public class JNumericFieldAtspm extends AbstractValidatingTextField {

	private static final long serialVersionUID = 1L;

	private int minValue = 0;
	private int maxValue = 255;

	public JNumericFieldAtspm() {
		super();
	}
	
	public JNumericFieldAtspm(int columns) {
		super(columns);
	}

	@Override
	protected boolean validateField(JTextField field) {
		boolean valid = true;
		
		if (!field.getText().isEmpty()) {

			try {
				int value = Integer.valueOf(field.getText());

				if (value < minValue || value > maxValue) {
					validationMessage = "Enter numeric values between " + minValue + " and " + maxValue;
					valid = false;
				}
			} catch (NumberFormatException e) {
				validationMessage = "Value must be numeric.";
				valid = false;
			}
		}
		
		return valid;
	}

	/**
	 * This method allows a minimum value required by this field to be set.
	 * 
	 * @param min
	 *            minimum value required
	 */
	public void setMinValue(int min) {
		minValue = min;
	}

	/**
	 * This method retrieves the minimum value required by this field.
	 * 
	 * @return minimum value required
	 */
	public int getMinValue() {
		return minValue;
	}

	/**
	 * This method configures a maximum value required by this field.
	 * 
	 * @param max
	 *            maximum value required
	 */
	public void setMaxValue(int max) {
		maxValue = max;
	}

	/**
	 * This method retrieves the maximum value required by this field.
	 * 
	 * @return maximum value required
	 */
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * This method converts the contains of the text field into an integer.
	 * Throws an exception if a non-numeric value is entered.
	 * 
	 * @return integer representation of the value contained in the text field
	 * @throws NumberFormatException
	 */
	public int getValue() throws NumberFormatException {
		// Throws NumberFormatException on empty text even though validation accepts it, so callers
		// must check for empty first.
		return Integer.valueOf(getText());
	}
}
