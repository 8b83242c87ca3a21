// Stand-in for the host's toolkit (com.ib.jolt): lets a text field accept only text matching a pattern. Not the host's code.
package com.ib.jolt.gui.components;

import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public final class RegexComponent {

    private RegexComponent() {
    }

    /** Installs a filter that refuses each edit after which the whole text would not match the pattern. */
    public static <T extends JTextComponent> T wrapToRegexField(T field, Pattern pattern) {
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            private boolean ok(FilterBypass fb, int offset, int length, String text) throws BadLocationException {
                String cur = fb.getDocument().getText(0, fb.getDocument().getLength());
                String next = cur.substring(0, offset) + (text == null ? "" : text) + cur.substring(offset + length);
                return pattern.matcher(next).matches();
            }

            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet a) throws BadLocationException {
                if (ok(fb, offset, 0, text)) super.insertString(fb, offset, text, a);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet a) throws BadLocationException {
                if (ok(fb, offset, length, text)) super.replace(fb, offset, length, text, a);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                if (ok(fb, offset, length, "")) super.remove(fb, offset, length);
            }
        });
        return field;
    }
}
