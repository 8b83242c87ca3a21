// Stand-in for the host's toolkit (com.ib.jolt): a dialog showing a content panel above OK / Cancel buttons. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class BasicDialog<C extends BasicDialogContent<C>> extends JDialog {
    private final C content;
    private final JPanel contentPanel = new JPanel(new BorderLayout());
    private final JButton okButton = new JButton("OK");
    private final JButton applyButton = new JButton("Apply");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton otherButton = new JButton();
    private final MappedButtonPanel buttonPanel;
    private Component locationParent;
    private Component firstFocusable;
    private java.awt.Point locationPoint;
    private boolean restoreLocation;
    private java.awt.Point lastLocation;

    public BasicDialog(Window owner, String title, C content) {
        super(owner, title, ModalityType.MODELESS);
        this.content = content;
        content.setDialog(this);
        contentPanel.add(content, BorderLayout.CENTER);
        Map<MappedButtonPanel.ButtonType, JButton> buttons = new LinkedHashMap<>();
        buttons.put(MappedButtonPanel.ButtonType.OK, okButton);
        buttons.put(MappedButtonPanel.ButtonType.CANCEL, cancelButton);
        buttonPanel = new MappedButtonPanel(FlowLayout.RIGHT, content.getFontType(), buttons, 0);
        // Apply and the other button are known to the panel but shown only when a builder lays them out.
        buttons.put(MappedButtonPanel.ButtonType.APPLY, applyButton);
        buttons.put(MappedButtonPanel.ButtonType.OTHER, otherButton);
        okButton.addActionListener(e -> {
            if (content.onOK()) setVisible(false);
        });
        cancelButton.addActionListener(e -> {
            content.onCancel();
            setVisible(false);
        });
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /** An empty panel, in the font type, to hold a dialog's description above its content. */
    public static NFontTypePanel createDefaultDescriptionWrapper(FontTypeIf fontType) {
        NFontTypePanel p = new NFontTypePanel(fontType, new BorderLayout());
        p.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 8, 4));
        return p;
    }

    public C getContent() {
        return content;
    }

    /** The dialog's content, as its callers use it. */
    public C getContentPanel() {
        return content;
    }

    /** The row of the dialog's OK / Apply / Cancel buttons. */
    public MappedButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    public JButton getOKButton() {
        return okButton;
    }

    public JButton getApplyButton() {
        return applyButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public JButton getOtherButton() {
        return otherButton;
    }

    /** Shows a description above the content. */
    public void setDescriptionPanel(Component description) {
        contentPanel.add(description, BorderLayout.NORTH);
        pack();
    }

    /** The component the dialog is centred on when shown. */
    public void setLocationParent(Component parent) {
        this.locationParent = parent;
    }

    public void setFirstFocusableComponent(Component c) {
        this.firstFocusable = c;
    }

    /** Places the dialog at that point of the screen when shown. */
    public void setLocationOnParent(java.awt.Point p) {
        this.locationPoint = p;
    }

    /** When on, the dialog is shown again where the user last left it. */
    public void enableLocationRestore(boolean on) {
        this.restoreLocation = on;
    }

    public void updateConfigurableFonts() {
        ConfigurableFontsIf.update(content);
        pack();
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible && isVisible()) lastLocation = getLocation();
        if (visible && !isVisible()) {
            if (restoreLocation && lastLocation != null) setLocation(lastLocation);
            else if (locationPoint != null) setLocation(locationPoint);
            else setLocationRelativeTo(locationParent);
            if (firstFocusable != null) firstFocusable.requestFocusInWindow();
        }
        super.setVisible(visible);
    }
}
