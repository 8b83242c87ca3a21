/*
 * Immutable holder pairing a JButton with its name, label text, icon and disabled icon; the values
 * are fixed at construction and read back through static accessors.
 */
package com.solvirix.riskNav.util;

import javax.swing.Icon;
import javax.swing.JButton;

public class LabeledIconButton {
    private final String name;
    private final String text;
    private final Icon icon;
    private final Icon disabledIcon;
    private final JButton button;

    public LabeledIconButton(String name, String text, Icon icon, Icon disabledIcon, JButton button) {
        this.name = name;
        this.text = text;
        this.icon = icon;
        this.disabledIcon = disabledIcon;
        this.button = button;
    }

    /**
     * Accessors are static and package-private and take the instance as an argument, so only code
     * in this package can read the fields, and a null argument throws NullPointerException.
     */
    static String getText(LabeledIconButton labeled) {
        return labeled.text;
    }

    static Icon getIcon(LabeledIconButton labeled) {
        return labeled.icon;
    }

    static String getName(LabeledIconButton labeled) {
        return labeled.name;
    }

    static JButton getButton(LabeledIconButton labeled) {
        return labeled.button;
    }

    static Icon getDisabledIcon(LabeledIconButton labeled) {
        return labeled.disabledIcon;
    }
}
