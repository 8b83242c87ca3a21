/*
 * Bridges the FormatToolsIf API to the FormatTools interface by renaming calls. Each FormatTools
 * method name picks one FormatToolsIf overload: by pattern, locale or symbols, or through the
 * Instance, NumberInstance, Integer, Currency and Percent families. The wrapped object is the only
 * state.
 */
package com.solvirix.riskNav.driver;

import com.solvirix.pivot.util.FormatTools;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import riskenv.ia.FormatToolsIf;

/**
 * Adapts a FormatToolsIf to FormatTools. Every method forwards to formatTools, so the formats
 * it returns are whatever formatTools returns.
 */
public class FormatToolsWrapper implements FormatTools {
    private final FormatToolsIf formatTools;

    /**
     * Stored as given; if it is null, every later call throws a NullPointerException.
     */
    public FormatToolsWrapper(FormatToolsIf formatTools) {
        this.formatTools = formatTools;
    }

    @Override
    public DateFormat getDateFormat() {
        return formatTools.getDateFormat();
    }

    @Override
    public DateFormat getDateFormatByPattern(String pattern) {
        // The pattern variant maps to the one-argument getDateFormat overload.
        return formatTools.getDateFormat(pattern);
    }

    @Override
    public DateFormat getDateFormatByPatternAndLocale(String pattern, Locale locale) {
        // Pattern and locale together select the two-argument getDateFormat overload.
        return formatTools.getDateFormat(pattern, locale);
    }

    /**
     * The return type is DecimalFormat, so the getNumberFormat overloads of the wrapped object
     * must return DecimalFormat as well.
     */
    @Override
    public DecimalFormat getNumberFormat() {
        return formatTools.getNumberFormat();
    }

    @Override
    public DecimalFormat getNumberFormatForLocale(Locale locale) {
        return formatTools.getNumberFormat(locale);
    }

    @Override
    public DecimalFormat getNumberFormatByPattern(String pattern) {
        return formatTools.getNumberFormat(pattern);
    }

    @Override
    public DecimalFormat getNumberFormatByPatternAndLocale(String pattern, Locale locale) {
        return formatTools.getNumberFormat(pattern, locale);
    }

    @Override
    public DecimalFormat getNumberFormatWithSymbols(String pattern, DecimalFormatSymbols symbols) {
        // The symbols select the getNumberFormat(String, DecimalFormatSymbols) overload rather
        // than the locale one.
        return formatTools.getNumberFormat(pattern, symbols);
    }

    @Override
    public NumberFormat getDefaultNumberFormat() {
        // Comes from getInstanceOfNumberFormat, which is a separate family from getNumberFormat
        // and is typed only as NumberFormat.
        return formatTools.getInstanceOfNumberFormat();
    }

    @Override
    public NumberFormat getDefaultNumberFormatForLocale(Locale locale) {
        return formatTools.getInstanceOfNumberFormat(locale);
    }

    @Override
    public NumberFormat getNumberInstance() {
        // Maps to the getNumberInstanceOfNumberFormat family, which is separate from the default
        // instance family above.
        return formatTools.getNumberInstanceOfNumberFormat();
    }

    @Override
    public NumberFormat getNumberInstanceForLocale(Locale locale) {
        return formatTools.getNumberInstanceOfNumberFormat(locale);
    }

    @Override
    public NumberFormat getIntegerInstance() {
        return formatTools.getIntegerInstanceOfNumberFormat();
    }

    @Override
    public NumberFormat getIntegerInstanceForLocale(Locale locale) {
        return formatTools.getIntegerInstanceOfNumberFormat();
    }

    @Override
    public NumberFormat getCurrencyInstance() {
        // Currency formats come from their own family, with a locale overload used below.
        return formatTools.getCurrencyInstanceOfNumberFormat();
    }

    @Override
    public NumberFormat getCurrencyInstanceForLocale(Locale locale) {
        return formatTools.getCurrencyInstanceOfNumberFormat(locale);
    }

    @Override
    public NumberFormat getPercentInstance() {
        // Percent formats come from their own family, with a locale overload used below.
        return formatTools.getPercentInstanceOfNumberFormat();
    }

    @Override
    public NumberFormat getPercentInstanceForLocale(Locale locale) {
        return formatTools.getPercentInstanceOfNumberFormat(locale);
    }
}
