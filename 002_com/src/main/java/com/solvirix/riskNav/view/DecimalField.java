package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;

import javax.swing.JTextField;

/**
 * Text field that accepts a decimal number with a limited number of integer and fraction digits
 */
public class DecimalField extends JTextField {

	private char decimalSeparator;
	private String decimalSeparatorString;// assigned from setDecimalSeparator(char) as String.valueOf(decimalSeparator);
	private int integerDigits=1;
	private int fractionDigits=1;

	/**
	 * Constructor
	 * @param maxIntegerDigits integer part of the number up to this number of digits
	 * @param  maxFractionDigits the fraction part of the number up to this number of digits
	 */
	public DecimalField(int maxIntegerDigits, int maxFractionDigits) {
		setDocument(new NumericDocument(this, maxIntegerDigits, maxFractionDigits));
		// set the default symbol from the format tools; will be defaulted to the period "."
		// if it can not be loaded
		try {// $codepro.audit.disable emptyTryBlock
			// Any failure to read the locale symbols falls back to '.', so a separator is always
			// set after construction.
			setDecimalSeparator(Messages.getFormatTools().getNumberFormat().getDecimalFormatSymbols().getDecimalSeparator());
		} catch (Exception e) {
			setDecimalSeparator('.');
		}
		// Added after the separator is set, so the listener starts with a field that already has
		// its separator.
		addFocusListener(new FocusTextRefreshListener(this));
		setHorizontalAlignment(TRAILING);
	}

	/**
	 * Replace the current text decimal separator with the new separator
	 * if there is one. The new separator is then set as the default separator
	 * @param newSeparator the new separator
	 */
	public void setDecimalSeparator(char newSeparator) {
		// Existing text is rewritten before the field changes, so text typed with the old
		// separator stays consistent with the new one.
		final String newText = super.getText().replace(decimalSeparator, newSeparator);
		super.setText(newText);
		decimalSeparator = newSeparator;
		// The String form is kept in step with the char, for callers that need a String.
		decimalSeparatorString = String.valueOf(decimalSeparator);
	}

	@Override
	public void setText(String t) { // $codepro.audit.disable ambiguousMethodOverload
		super.setText( t == null ? "" : t );
	}

	/**
	 * Get the text from this field normalized into the form accepted by Double.parseDouble():
	 * the local decimal separator is replaced by '.', trailing zeros of the fraction
	 * are removed and a missing zero in the integer part is added
	 * (eg "-.132" -> "-0.132", "-" -> "", "45." -> "45", "45.10" -> "45.1")
	 * 
	 * @return the normalized text; or "" if nothing has been entered
	 */
	public String getNormalizedText() {  // $codepro.audit.disable EmptyStringTest
		// Trimming runs after the separator becomes '.', since trimZeros only looks for '.'.
		final String s = trimZeros( super.getText().replace(decimalSeparator, '.') );
		// Double.parseDouble accepts "-.5", but the field returns "-0.5" as the normalized form.
		if (s.startsWith("-.")) {
			return "-0." + s.substring(2);
		} else if ("-".equals(s)) {
			return "";
		} else {
			return s;
		}
	}

	/**
	 * Returns true if the field contains text. Returns false if it is empty.
	 * @return true if the normalized text of this field is not empty.
	 */
	public boolean hasText() {
		return getNormalizedText().length() > 0;
	}
	 
	/**
	 * Get the double representation of the content; can also throw NumberFormatExceptions
	 * @return the double value of this text field, including zero, if any
	 * @throws NumberFormatException if the text does not match Double parameters, for example "24sdfsdfd"
	 */
	public double getValue() throws NumberFormatException  {
		double d = Double.parseDouble( getNormalizedText() );
		// -0.0 == 0 is true for both signed zeros, so this turns a parsed "-0" into plain 0.
		if (d == -0)
			d = 0;
		return d;
	}

	/** Set the value of this decimal field, shown with the current decimal separator;
	 * the fraction part is cut to the allowed number of digits
	 * @param value the new value
	 * @throws IllegalArgumentException if the integer part has more digits than allowed
	 */
	public void setValue(final double value) {
		// For example, 123.45 gives "123.0", so the digits before '.' are counted: 3.
		final String integerPart = plainString( Math.floor(value > 0 ? value : -value) );
		// Very large values are written out in full, such as "10000000000.0", so every integer
		// digit is counted.
		if (integerPart != null && integerPart.length() > 0 && integerPart.indexOf('.') > -1) {
			// check the digit count left of the decimal point

			if (integerPart.substring(0, integerPart.indexOf('.')).length() > integerDigits)
				throw new IllegalArgumentException(
								String.format("DecimalField.setValue(): the digit number for value %s exceeds the max acceptable integer digits: %s", 
												Double.valueOf(value), buildFormatPattern() 
											  )
								);
		}
		
		String s = plainString(value);
		final int n = s.indexOf('.');// $codepro.audit.disable coverto
		if (n > -1) {
			// Digits past the limit are cut, not rounded. For example, 1.29 with one fraction
			// digit becomes "1.2".
			if (s.length() - n - 1 > fractionDigits) {
				s = s.substring(0, n + fractionDigits + 1);
			}
		}
		// Any trailing "0" and dangling '.' are removed before the local separator goes back in.
		// For example, "2.0" becomes "2".
		setText( trimZeros( s ).replace('.', decimalSeparator) );
	}

  /**
	 * Integer digits for this field
	 * @return integer part maximal digit number
	 */
	public int getIntegerDigits() {
		return integerDigits;
	}

	/**
	 * Fraction digits for this field
	 * @return fraction part maximal digit number
	 */
	public int getFractionDigits() {
		return fractionDigits;
	}

	/**
	 * Used only in error messages. For example, 3 integer digits and 2 fraction digits with ','
	 * give "999,99".
	 */
	private String buildFormatPattern() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < integerDigits; i++) {
			sb.append('9');
		}
		sb.append(decimalSeparator);// $codepro.audit.disable assignmentToClassVariableFromInstanceMethod
		for (int i = 0; i < fractionDigits; i++) {
			sb.append('9');
		}
		return sb.toString();
	}

	// the value written without exponent and with at least one digit after '.'
	private static String plainString(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d))
			return String.valueOf(d);
		final BigDecimal bd = BigDecimal.valueOf(d);
		return bd.setScale(Math.max(bd.scale(), 1)).toPlainString();
	}

	// remove the trailing zeros after the decimal point, and the point itself if nothing is left after it
	private static String trimZeros(String s) {
		// Text without '.' is returned unchanged, so zeros in an integer such as "100" are kept.
		if (!s.contains("."))
			return s;
		while (s.endsWith("0")) {
			s = s.substring(0, s.length() - 1);
		}
		if (s.endsWith("."))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	// package-level access to the state of a field
	static int setIntegerDigits(DecimalField field, int integerDigits) {
		field.integerDigits = integerDigits;
		return integerDigits;
	}

	static int setFractionDigits(DecimalField field, int fractionDigits) {
		field.fractionDigits = fractionDigits;
		return fractionDigits;
	}

	static char decimalSeparatorOf(DecimalField field) {
		return field.decimalSeparator;
	}

	static String decimalSeparatorStringOf(DecimalField field) {
		return field.decimalSeparatorString;
	}

	static int integerDigitsOf(DecimalField field) {
		return field.integerDigits;
	}

	static int fractionDigitsOf(DecimalField field) {
		return field.fractionDigits;
	}
}
