// Stand-in for the host's toolkit (com.ib.jolt): a row of dialog buttons keyed by their role. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class MappedButtonPanel extends FontTypePanel {

    public enum ButtonType {
        OK, APPLY, CANCEL, OTHER
    }

    /** OK first, then Apply, then Cancel. */
    public static final List<ButtonType> DEFAULT_ORDER = Collections.unmodifiableList(
            Arrays.asList(ButtonType.OK, ButtonType.APPLY, ButtonType.CANCEL, ButtonType.OTHER));
    /** Cancel first, OK last. */
    public static final List<ButtonType> MODERN_ORDER = Collections.unmodifiableList(
            Arrays.asList(ButtonType.OTHER, ButtonType.CANCEL, ButtonType.APPLY, ButtonType.OK));
    /** Option: give OK and Cancel the same width. */
    public static final int HARMONIZE_OK_CANCEL = 1;

    private final Map<ButtonType, JButton> buttons;

    public MappedButtonPanel(int style, FontTypeIf fontType, Map<ButtonType, JButton> buttons, int options) {
        super(fontType, new FlowLayout(style == 0 ? FlowLayout.CENTER : FlowLayout.RIGHT));
        this.buttons = buttons;
        for (JButton b : buttons.values()) add(b);
        JButton ok = buttons.get(ButtonType.OK), cancel = buttons.get(ButtonType.CANCEL);
        if ((options & HARMONIZE_OK_CANCEL) != 0 && ok != null && cancel != null) {
            Dimension d = new Dimension(Math.max(ok.getPreferredSize().width, cancel.getPreferredSize().width),
                    Math.max(ok.getPreferredSize().height, cancel.getPreferredSize().height));
            ok.setPreferredSize(d);
            cancel.setPreferredSize(d);
        }
    }

    /** The buttons in the given order; buttons of types not in the order follow. */
    public static LinkedHashMap<ButtonType, JButton> orderButtons(Map<ButtonType, JButton> buttons, List<ButtonType> order) {
        LinkedHashMap<ButtonType, JButton> out = new LinkedHashMap<>();
        for (ButtonType t : order) if (buttons.containsKey(t)) out.put(t, buttons.get(t));
        for (Map.Entry<ButtonType, JButton> e : buttons.entrySet()) out.putIfAbsent(e.getKey(), e.getValue());
        return out;
    }

    public JButton getOKButton() {
        return buttons.get(ButtonType.OK);
    }

    public JButton getApplyButton() {
        return buttons.get(ButtonType.APPLY);
    }

    public JButton getCancelButton() {
        return buttons.get(ButtonType.CANCEL);
    }

    public JButton getOtherButton() {
        return buttons.get(ButtonType.OTHER);
    }

    /** A line above the buttons in that colour; null for none. */
    public void setDividerColor(Color color) {
        setBorder(color == null ? null : BorderFactory.createMatteBorder(1, 0, 0, 0, color));
    }
}
