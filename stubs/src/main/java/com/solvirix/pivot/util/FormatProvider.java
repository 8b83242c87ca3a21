/* Stand-in for the pivot-grid library (com.solvirix.pivot): FormatProvider, the number and date formats the grid uses. */
package com.solvirix.pivot.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public interface FormatProvider {

	DateFormat getDateFormat();

	DateFormat getDateFormatByPattern(String pattern);

	DateFormat getDateFormatByPatternAndLocale(String pattern, Locale locale);

	DecimalFormat getNumberFormat();

	DecimalFormat getNumberFormatForLocale(Locale locale);

	DecimalFormat getNumberFormatByPattern(String pattern);

	DecimalFormat getNumberFormatByPatternAndLocale(String pattern, Locale locale);

	DecimalFormat getNumberFormatWithSymbols(String pattern, DecimalFormatSymbols symbols);

	NumberFormat getDefaultNumberFormat();

	NumberFormat getDefaultNumberFormatForLocale(Locale locale);

	NumberFormat getNumberInstance();

	NumberFormat getNumberInstanceForLocale(Locale locale);

	NumberFormat getIntegerInstance();

	NumberFormat getIntegerInstanceForLocale(Locale locale);

	NumberFormat getCurrencyInstance();

	NumberFormat getCurrencyInstanceForLocale(Locale locale);

	NumberFormat getPercentInstance();

	NumberFormat getPercentInstanceForLocale(Locale locale);
}
