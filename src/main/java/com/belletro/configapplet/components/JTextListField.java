package com.belletro.configapplet.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextField;

/**
 * JTextField for entering comma delimited lists of integer-valued numbers,
 * each of which must lie between a minimum and a maximum permitted value.
 */
public class JTextListField extends AbstractValidatingTextField
{
    /**
     * The default bounds accept any int, so only the format is checked until setMinValue or
     * setMaxValue is called.
     */
    private static final long serialVersionUID = -2952622593756254054L;

    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    /**
     * Creates an input field of default width.
     * 
     */
    public JTextListField()
    {
        super();
    }

    /**
     * Creates an input field of the specified width.
     * 
     * @param columns
     *            The number of columns of the input field.
     */
    public JTextListField(int columns)
    {
        super(columns);
    }

    @Override
    protected boolean validateField(JTextField field)
    {
        boolean valid = true;
        try
        {

            field.getText().split(",");
            List<String> convertedId = new ArrayList<String>();

            // turn input into a list of comma delimited numbers
            convertedId = Arrays.asList(field.getText().split(",", -1));

            for (String number : convertedId)
            {
                // Integer.valueOf does not trim, so "1, 2" fails. Values beyond int range fail
                // here too, as format errors.
                int value = Integer.valueOf(number);

                if (value < minValue)
                {
                    validationMessage = "Value/s must be greater than or equal to " + minValue;
                    valid = false;
                    // Only the first value out of range is reported. With min 1 and max 8, "1,9,0"
                    // reports the maximum.
                    break;
                }

                if (value > maxValue)
                {
                    validationMessage = "Value/s must be less than or equal to " + maxValue;
                    valid = false;
                    break;
                }
            }

        }
        catch (java.lang.NumberFormatException e)
        {
            validationMessage = "Invalid entry. Enter comma delimited numerics.";
            valid = false;
        }

        return valid;
    }

    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public int getValue() throws NumberFormatException
    {
        return Integer.valueOf(getText());
    }
}
