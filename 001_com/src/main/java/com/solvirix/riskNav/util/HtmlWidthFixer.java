package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

/**
 * Narrows an HTML max-width style to a fixed width no larger than the text needs.
 */
class HtmlWidthFixer
{
    /** Matches any number in html
     * style tag in the following form:
     * <pre>
     * <code>
     * div.main {
     *     width: 1312;
     * </code>
     * </pre>
     */
    private static final Pattern widthPattern = Pattern.compile("width: (\\d*);");

    /** Used to calculate the width of the html text, respecting markup. */
    private final JLabel label = new JLabel();

    /** Replaces a <code>max-width: ###;</code> tag
     * with a simple <code>width: #;</code> one.
     * @param html The text containing a <code>max-width: ###;</code> expression
     * @return The text with a <code>width: ###;</code> expression
     */
    public String fixMaxWidth(final String html)
    {
        // Null input is handed back unchanged.
        if(html == null)
            return html;

        //Get the width of the html
        this.label.setText(html);
        // The preferred size of a JLabel holding the HTML gives the rendered width with markup
        // applied.
        final int labelWidth = this.label.getPreferredSize().width;

        //Try to extract the width from html
        final int styleWidth = this.parseWidth(html);

        //Pick one
        final int width = labelWidth < styleWidth ? labelWidth : styleWidth;

        //Write the new style into the html
        return html.replaceFirst("max-width: (\\d*);", "width: " + width + ";");
    }

    /** Returns Integer.MAX_VALUE when the html has no width property. */
    private int parseWidth(final String html)
    {
        // This pattern also matches inside "max-width: N;", since "width: " is a substring of it.
        final Matcher m = widthPattern.matcher(html);
        if(!m.find())
        {
            LogWriter.Warn(HtmlWidthFixer.class,
                           "Couldn't retrieve width style property from html",
                           html);
            return Integer.MAX_VALUE;
        }
        // The group can be empty, as in "width: ;", and then parseInt throws
        // NumberFormatException.
        return Integer.parseInt(m.group(1));
    }

}
