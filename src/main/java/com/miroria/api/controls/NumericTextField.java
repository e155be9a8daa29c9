package com.miroria.api.controls;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A text field for a number, read and written through a {@link DecimalFormat}. Its default
 * verifier refuses text that is not a number and tells the user so.
 */
public class NumericTextField extends ATextField
{
	protected DecimalFormat format;

	/** the verifier of the field; subclasses may set their own */
	protected InputVerifier verifier;

	public NumericTextField()
	{
		this(0, new DecimalFormat());
	}

	public NumericTextField(String text, int columns)
	{
		this(columns, new DecimalFormat());
		setText(text);
	}

	public NumericTextField(int columns, DecimalFormat format)
	{
		super(columns);
		this.format = format;
		setHorizontalAlignment(RIGHT);
		verifier = new NumberVerifier();
		setInputVerifier(verifier);
	}

	public void setFormat(DecimalFormat format)
	{
		this.format = format;
	}

	/**
	 * @return the number written in the field
	 * @throws ParseException when the whole text is not a number
	 */
	public Number getNumberValue() throws ParseException
	{
		String text = getText().trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = format.parse(text, pos);
		if (n == null || pos.getIndex() != text.length())
			throw new ParseException(text, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
		return n;
	}

	public Long getLongValue() throws ParseException
	{
		return Long.valueOf(getNumberValue().longValue());
	}

	public double getDoubleValue() throws ParseException
	{
		return getNumberValue().doubleValue();
	}

	public void setValue(int value)
	{
		setText(format.format(value));
	}

	public void setValue(long value)
	{
		setText(format.format(value));
	}

	public void setValue(double value)
	{
		setText(format.format(value));
	}

	public void setValue(Number value)
	{
		setText(value == null ? "" : format.format(value));
	}

	/** Accepts an empty field or a number; otherwise tells the user once focus has moved back. */
	class NumberVerifier extends InputVerifier
	{
		@Override
		public boolean verify(JComponent input)
		{
			if (getText().trim().length() == 0)
				return true;
			try
			{
				getNumberValue();
				return true;
			}
			catch (ParseException e)
			{
				return false;
			}
		}

		@Override
		public boolean shouldYieldFocus(JComponent input)
		{
			if (verify(input))
				return true;
			// the message box takes the focus: the verifier is set back by the task
			setInputVerifier(null);
			SwingUtilities.invokeLater(new ShowMessageTask(NumericTextField.this,
				"Please enter a number.", "", JOptionPane.ERROR_MESSAGE));
			return false;
		}
	}
}
