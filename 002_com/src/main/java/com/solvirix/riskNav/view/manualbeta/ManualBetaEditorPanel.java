/*
 * Places the manual beta editor under an explanation panel, puts OK, Apply and Cancel buttons
 * below, and ties those buttons to the editor's pending changes. OK saves the pending changes and
 * then closes the window, Apply only saves them, and Cancel clears them before closing.
 * inButtonAction stays set for the whole of OK and Apply, so a revertIfNotBusy call arriving
 * during that time leaves the edits alone. A font change is pushed through the whole panel, and
 * the window is then repacked to fit.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.MappedButtonPanel;
import com.ib.jolt.gui.components.MappedButtonPanel.ButtonType;
import com.ib.jolt.gui.components.NFontTypePanel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontChangeListenerIf;
import com.ib.jolt.gui.fonts.FontMgrIf;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Panel hosting the manual beta editor together with its OK, Apply and Cancel buttons. */


public class ManualBetaEditorPanel extends FontTypePanel implements FontChangeListenerIf {
    private final AccordionPanel2 editor;
    /**
     * A separator-enabled panel that holds the explanation text above the editor.
     */
    private final NFontTypePanel explanationPanel = new NFontTypePanel(DialogFactory.FONT_SETTINGS.getListSeparator());
    private final ActionListener okAction;
    private final ActionListener cancelAction;
    private final ActionListener applyAction;
    private final MappedButtonPanel buttonPanel;
    /**
     * True only while onOk or onApply runs; a finally block resets it even when saving throws.
     */
    private boolean inButtonAction;

    public ManualBetaEditorPanel() {
        super(MenuItemFactory.STANDARD, new BorderLayout());
        okAction = this::onOk;
        applyAction = this::onApply;
        cancelAction = this::onCancel;
        buttonPanel = createButtons(okAction, applyAction, cancelAction, "RN-ManualBetaEditor-");
        inButtonAction = false;
        setBackground(DialogFactory.BACKGROUND_COLOR);
        // The editor must exist before buildLayout runs, because buildLayout adds it to the
        // centre.
        editor = AccordionPanel2.create();
        buildLayout();
    }

    /** Updates the fonts of all members and repacks the containing window. */
    @Override
    public void onFontChanged(FontMgrIf fontMgr) {
        updateFontsDeeply();
        // repack the window so that it fits the new font size
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        // The editor and the explanation panel are updated explicitly, on top of the deep update.
        ConfigurableFontsIf.update(new ConfigurableFontsIf[]{editor, explanationPanel});
        Window window = SwingUtilities.getWindowAncestor(this);
        // With a non-null guard array, a panel that is not yet in a window skips the repack.
        if (guardArray != null) {
            if (window == null) {
                return;
            }
            window = SwingUtilities.getWindowAncestor(this);
        }
        window.pack();
    }

    public Component getOkButton() {
        return buttonPanel.getOKButton();
    }

    protected void buildLayout() {
        explanationPanel.setSeparatorEnabled(true)
            .setSeparatorStroke(new BasicStroke(1.5f));
        explanationPanel.add(new JLabel(HtmlTools.htmlize(DialogFactory.getText("ManualBeta.Explanation"))));
        JPanel editorPanel = new JPanel(new BorderLayout());
        editorPanel.add(explanationPanel, BorderLayout.NORTH);
        editorPanel.add(editor, BorderLayout.CENTER);
        add(editorPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        JoltGuiTools.setTransparent(new JComponent[]{editorPanel, explanationPanel});
    }

    public static MappedButtonPanel createButtons(ActionListener okListener, ActionListener applyListener,
            ActionListener cancelListener, String namePrefix) {
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        // flag is fixed at true, so the modern button order and the divider colour are always
        // chosen.
        boolean flag = true;
        Map<ButtonType, JButton> buttons = DialogFactory.createButtonMap(false,
                new ButtonType[]{ButtonType.OK, ButtonType.APPLY, ButtonType.CANCEL});
        ((JButton)buttons.get(ButtonType.OK)).addActionListener(okListener);
        ((JButton)buttons.get(ButtonType.APPLY)).addActionListener(applyListener);
        String[] guardArray1 = guardArray;
        ((JButton)buttons.get(ButtonType.CANCEL)).addActionListener(cancelListener);
        int style = flag ? 1 : 0;
        int i = style;
        // Example: flag true gives style 1, which a non-null guard array turns into 2; a null
        // guard array keeps 1.
        if (guardArray1 != null)
            i = style != 0 ? 2 : 1; 
        style = i;
        List<ButtonType> orderedList = flag ? MappedButtonPanel.MODERN_ORDER : MappedButtonPanel.DEFAULT_ORDER;
        MappedButtonPanel buttonSelection = new MappedButtonPanel(style, MenuItemFactory.STANDARD,
                MappedButtonPanel.orderButtons(buttons, orderedList), MappedButtonPanel.HARMONIZE_OK_CANCEL);
        buttonSelection.setDividerColor(flag ? DialogFactory.DIVIDER_COLOR : null);
        // Each name joins the caller's prefix to the button type, so the constructor's prefix
        // yields RN-ManualBetaEditor-OK, RN-ManualBetaEditor-Apply and RN-ManualBetaEditor-Cancel.
        buttonSelection.getOKButton().setName(namePrefix + "OK");
        buttonSelection.getApplyButton().setName(namePrefix + "Apply");
        buttonSelection.getCancelButton().setName(namePrefix + "Cancel");
        buttonSelection.setOpaque(false);
        return buttonSelection;
    }

    /** Applies the pending edits. */
    void applyEdits() {
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        AccordionPanel2 editorLocal = editor;
        String[] guardArray1 = guardArray;
        // With a non-null guard array, a null editor makes this method do nothing; otherwise the
        // editor saves its pending changes.
        if (guardArray1 != null) {
            if (editorLocal == null) {
                return;
            }
            editorLocal = editor;
        }
        editorLocal.saveChanges();
    }

    /** Reverts the edits unless a button action is in progress. */
    public void revertIfNotBusy() {
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        ManualBetaEditorPanel managedPanel = this;
        // Skipped while inButtonAction is set, so a revert requested during onOk's closeWindow
        // does not discard the edits that were just saved.
        if (guardArray != null) {
            if (managedPanel.inButtonAction) {
                return;
            }
            managedPanel = this;
        }
        managedPanel.revertEdits();
    }

    /** Drops any staged data, going back to previously saved values. */
    private void revertEdits() {
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        AccordionPanel2 editorLocal = editor;
        String[] guardArray1 = guardArray;
        if (guardArray1 != null) {
            if (editorLocal == null) {
                return;
            }
            editorLocal = editor;
        }
        editorLocal.clearPending();
    }

    /** Disposes the root window, or hides the root component if it is not a window. */
    private void closeWindow() {
        String[] guardArray = ManualBetaAccordion.getGuardArray();
        // getRoot returns the window ancestor when there is one, otherwise the topmost component.
        Component rootComponent = SwingUtilities.getRoot(this);
        String[] guardArray1 = guardArray;
        Component component = rootComponent;
        if (guardArray1 != null) {
            // A window root is disposed and the method returns; with a non-null guard array, a
            // root that is not a window is hidden, and a null root is left alone.
            if (component instanceof Window) {
                ((Window)rootComponent).dispose();
                if (guardArray1 != null) {
                    return;
                }
            }
            component = rootComponent;
        }
        if (guardArray1 != null) {
            if (component == null) {
                return;
            }
            component = rootComponent;
        }
        component.setVisible(false);
    }

    private void onCancel(ActionEvent e) {
        // Reverts before closing; inButtonAction is not set here, so revertIfNotBusy calls made
        // during the close still run.
        revertEdits();
        closeWindow();
    }

    private void onApply(ActionEvent e) {
        try {
            // The flag is set before saving, so revert requests that arrive during the save are
            // ignored.
            inButtonAction = true;
            applyEdits();
        } finally {
            inButtonAction = false;
        }
    }

    private void onOk(ActionEvent e) {
        try {
            inButtonAction = true;
            // closeWindow runs only if applyEdits returns normally; if it throws, the window stays
            // open and the finally block still resets the flag.
            applyEdits();
            closeWindow();
        } finally {
            inButtonAction = false;
        }
    }
}
