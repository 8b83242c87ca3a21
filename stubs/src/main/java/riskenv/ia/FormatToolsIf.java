// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.FormatToolsIf, the host's number and date formats.
package riskenv.ia;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public interface FormatToolsIf {

	DateFormat getDateFormat();

	DateFormat getDateFormat(String pattern);

	DateFormat getDateFormat(String pattern, Locale locale);

	DecimalFormat getNumberFormat();

	DecimalFormat getNumberFormat(Locale locale);

	DecimalFormat getNumberFormat(String pattern);

	DecimalFormat getNumberFormat(String pattern, Locale locale);

	DecimalFormat getNumberFormat(String pattern, DecimalFormatSymbols symbols);

	NumberFormat getInstanceOfNumberFormat();

	NumberFormat getInstanceOfNumberFormat(Locale locale);

	NumberFormat getNumberInstanceOfNumberFormat();

	NumberFormat getNumberInstanceOfNumberFormat(Locale locale);

	NumberFormat getIntegerInstanceOfNumberFormat();

	NumberFormat getIntegerInstanceOfNumberFormat(Locale locale);

	NumberFormat getCurrencyInstanceOfNumberFormat();

	NumberFormat getCurrencyInstanceOfNumberFormat(Locale locale);

	NumberFormat getPercentInstanceOfNumberFormat();

	NumberFormat getPercentInstanceOfNumberFormat(Locale locale);
}
