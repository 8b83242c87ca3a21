package com.solvirix.riskNav.view.analysis;

/**
 * Reads whole numbers from stored text.
 */
public class NumberParser {

    private NumberParser() {
    }

    /**
     * @return the number, or Integer.MAX_VALUE when the text is missing or not a whole number
     */
    public static int parseInt(String text) {
        if (text == null)
            return Integer.MAX_VALUE;
        try {
            // Text is trimmed, so " 42 " reads as 42. "4.5" and values beyond int range give
            // MAX_VALUE, and so does a stored "2147483647".
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
