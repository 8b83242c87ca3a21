// Stand-in for the host's toolkit (com.ib.jolt): dialog content with an icon beside a message and an optional "don't ask again" box. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class IconEnabledContent extends BasicDialogContent<IconEnabledContent> {
    private final JLabel iconLabel;
    private final JCheckBox rememberBox;
    private final JButton closeButton;

    /** <code>rememberText</code>: the text of the "remember my choice" box; null for no box. */
    public IconEnabledContent(Object message, Icon icon, String rememberText, FontTypeIf fontType) {
        this(message, icon, rememberText, fontType, null, null);
    }

    public IconEnabledContent(Object message, Icon icon, String rememberText, FontTypeIf fontType, String title,
            JButton closeButton) {
        super(fontType, new BorderLayout(8, 8));
        this.iconLabel = new JLabel(icon);
        this.rememberBox = rememberText == null ? null : new JCheckBox(rememberText);
        this.closeButton = closeButton;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (title != null) add(new JLabel(title), BorderLayout.NORTH);
        add(iconLabel, BorderLayout.WEST);
        add(message instanceof Component ? (Component) message : new JLabel(String.valueOf(message)), BorderLayout.CENTER);
        if (rememberBox != null) add(rememberBox, BorderLayout.SOUTH);
    }

    /** The icon shown beside the message. */
    public JLabel getCloseIcon() {
        return iconLabel;
    }

    /** True when the user ticked the box to remember the choice. */
    public boolean shouldSaveAction() {
        return rememberBox != null && rememberBox.isSelected();
    }

    public JCheckBox getRememberBox() {
        return rememberBox;
    }

    public JButton getCloseButton() {
        return closeButton;
    }
}
