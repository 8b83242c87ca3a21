// Stand-in for the host's toolkit (com.ib.jolt): helpers for the HTML text of Swing labels. Not the host's code.
package com.ib.jolt.gui.fonts;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;

public final class HtmlTools {

    private HtmlTools() {
    }

    /** Wraps text in html tags (once), turning line breaks into br. */
    public static String htmlize(String text) {
        if (text == null) return null;
        if (text.regionMatches(true, 0, "<html>", 0, 6)) return text;
        return "<html>" + text.replace("\n", "<br>") + "</html>";
    }

    /** Drops the tags, leaving the text. */
    public static String unHtmlize(String text) {
        if (text == null) return null;
        return text.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }

    /** The html font size (1..7) closest to a point size. */
    public static int getHtmlFontSize(int points) {
        if (points <= 9) return 1;
        if (points <= 11) return 2;
        if (points <= 13) return 3;
        if (points <= 17) return 4;
        if (points <= 23) return 5;
        if (points <= 31) return 6;
        return 7;
    }

    public static String getHeadWithFontSize(int htmlSize) {
        return "<head><style>body { font-size: " + htmlPoints(htmlSize) + "pt; }</style></head>";
    }

    public static String getHtmlWithFontSize(int htmlSize, String body) {
        return "<html>" + getHeadWithFontSize(htmlSize) + "<body>" + unwrap(body) + "</body></html>";
    }

    public static String wrapWithHtmlFontSize(String text, int htmlSize) {
        return "<html><font size=\"" + htmlSize + "\">" + unwrap(text) + "</font></html>";
    }

    /** A label showing the text wrapped to at most half the width of the parent (or of the screen). */
    public static JLabel createMaxWidthLabel(String text, Font font, Component parent) {
        int max = parent != null && parent.getWidth() > 0 ? parent.getWidth() / 2
                : java.awt.Toolkit.getDefaultToolkit().getScreenSize().width / 3;
        JLabel probe = new JLabel(htmlize(text));
        probe.setFont(font);
        String html = probe.getPreferredSize().width > max ? "<html><div style=\"width:" + max + "px\">" + unwrap(text) + "</div></html>"
                : htmlize(text);
        JLabel label = new JLabel(html);
        label.setFont(font);
        return label;
    }

    private static String unwrap(String text) {
        if (text == null) return "";
        return text.replaceAll("(?i)</?html>", "");
    }

    private static int htmlPoints(int htmlSize) {
        int[] pts = {8, 10, 12, 14, 18, 24, 36};
        return pts[Math.max(1, Math.min(7, htmlSize)) - 1];
    }
}
