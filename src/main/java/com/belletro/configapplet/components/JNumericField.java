package com.belletro.configapplet.components;

import javax.swing.JTextField;

/**
 * This subclass of JTextField restricts user input to integer values. If the
 * user attempts to enter non-numeric data, the field background is highlighted.
 * 
 */
public class JNumericField extends AbstractValidatingTextField {

	private static final long serialVersionUID = -2952622593756254054L;

	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;


	public JNumericField() {
		super();
	}
	
	public JNumericField(int columns) {
		super(columns);
	}

	/**
	 * Integer.valueOf accepts an optional leading sign. Empty text, spaces, decimals and values
	 * outside the int range all fail as non-numeric. Both bounds are inclusive. If min exceeds max
	 * and both checks fail, the max message is the one kept.
	 */
	@Override
	protected boolean validateField(JTextField field) {
		boolean valid = true;

		try {
			int value = Integer.valueOf(field.getText());

			if (value < minValue) {
				validationMessage = "Value must be greater than or equal to " + minValue;
				valid = false;
			}
			if (value > maxValue) {
				validationMessage = "Value must be less than or equal to " + maxValue;
				valid = false;
			}
		} catch (NumberFormatException e) {
			validationMessage = "Value must be numeric.";
			valid = false;
		}
		
		return valid;
	}

	/**
	 * This method allows a minimum value required by this field to be set.
	 * 
	 * @param min minimum value required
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
	 * @param max maximum value required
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
	 * 
	 * @return integer representation of the value contained in the text field
	 * @throws NumberFormatException
	 */
	public int getValue() throws NumberFormatException {
		// Throws NumberFormatException for exactly the text that validation reports as
		// non-numeric, including empty text.
		return Integer.valueOf(getText());
	}
}
