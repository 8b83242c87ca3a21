/*
 * Edits manual beta values through a BetaAccordion, shown below an explanation label inside a
 * padded etched frame, with a centred OK/Apply/Cancel bar underneath. save commits the accordion's
 * pending edits. cancel clears them, unless the updating flag set through setUpdating blocks it.
 * On a font change the panel reapplies fonts and repacks its window, if it has one. The static
 * helpers expose the updating flag, window closing and reverting to other code in the package.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import riskenv.FontChangeListenerIf;

/**
 * UI for editing manual beta values.
 *
 */
public class ManualBetaEditorPanel extends JPanel implements FontChangeListenerIf {
    /**
     * The 6 pixel gap is used for the outer margin, the padding inside the etched frame and the
     * vertical gap between the label and the editor.
     */
    private static final int borderGap = 6;
    private final JLabel explanationLabel = new JLabel(Messages
            .toHtml(Messages.getString("ManualBeta.Explanation"))); //$NON-NLS-1$
    private final Action okAction = new ApplyAction(this, Messages
            .getString("OK")); //$NON-NLS-1$
    private final Action applyAction = new RunAction(this, Messages
            .getString("Apply")); //$NON-NLS-1$
    private final Action cancelAction = new ResetAction(this, Messages
            .getString("Cancel")); //$NON-NLS-1$

    private final JButton okButton = new JButton(okAction);
    private final JButton applyButton = new JButton(applyAction);
    private final JButton cancelButton = new JButton(cancelAction);

    // The editor panel

    private BetaAccordion editorPanel;

    // Inhibits cancel while updating
    private boolean updating = false;

    public ManualBetaEditorPanel() {
        super(new BorderLayout(0, 0));
        // The editor is created before initLayout because initLayout adds it to the explanation
        // panel.
        editorPanel = BetaAccordion.create();
        initLayout();
    }

    /**
     * Called when the application font changes.
     */
    @Override
    public void onFontChanged(Font uiFont) {
        Messages.applyFonts(this, FontType.BASE.getFont(),
                FontType.BASE.getFont());
        FontApplier.apply(editorPanel);
        final Window topFrame = SwingUtilities
                .getWindowAncestor(this);
        // A panel that is not yet inside a window has nothing to repack.
        if (topFrame == null) {
            return;
        }
        topFrame.pack();
    }

    protected void initLayout() {
        final JPanel explanationPanel = new JPanel(new BorderLayout(0,
                borderGap));

        explanationLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        final Border etchedBorder = Messages.getEditorBorder();
        final Border empty = BorderFactory.createEmptyBorder(borderGap,
                borderGap, borderGap, borderGap);
        // From the outside in: a 6 pixel empty margin, the editor border from Messages, then 6
        // pixels of padding. The content therefore sits 12 pixels plus the frame's width from the
        // panel edge.
        explanationPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(borderGap, borderGap,
                        borderGap, borderGap), BorderFactory.createCompoundBorder(
                etchedBorder, empty)));

        explanationPanel.add(explanationLabel, BorderLayout.NORTH);

        explanationPanel.add(editorPanel, BorderLayout.CENTER);

        this.add(explanationPanel, BorderLayout.CENTER);

        // OK / cancel buttons
        final JPanel buttons = createButtonBar();
        this.add(buttons, BorderLayout.SOUTH);

    }

    /**
     * The glue on each side of the LINE_AXIS box centres the button group. The names identify each
     * button apart from its localized label.
     */
    private JPanel createButtonBar() {
        //		 OK/Cancel buttons to go last
        final JPanel buttons1 = new JPanel();
        okButton.setName("RN-ManualBetaEditor-OK"); //$NON-NLS-1$
        buttons1.add(okButton);
        applyButton.setName("RN-ManualBetaEditor-Apply"); //$NON-NLS-1$
        buttons1.add(applyButton);
        cancelButton.setName("RN-ManualBetaEditor-Cancel"); //$NON-NLS-1$
        buttons1.add(cancelButton);

        final JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
        buttons.add(Box.createGlue());
        buttons.add(buttons1);
        buttons.add(Box.createGlue());
        return buttons;
    }

    /**
     * Delegates to the accordion's save, which commits the pending edits. With no editor there is
     * nothing to commit.
     */
    void commitEditor() {
        if (editorPanel != null) {
            editorPanel.save();
        }
    }

    /** Writes the pending edits, as the closed editor window asks. */
    public void save() {
        commitEditor();
    }

    /**
     * Reverting is skipped while the updating flag is set, so a cancel during an update leaves the
     * pending edits in place.
     */
    public void cancel() {
        // Don't revert while updating
        if (updating) {
            return;
        }
        // Revert the changes made
        revertEditor();
    }

    /** Clears any changes made in the GUI */
    private void revertEditor() {
        if (editorPanel != null) {
            // Discards the accordion's pending edits without writing them.
            editorPanel.clearPending();
        }
    }

    /**
     * A Window root is disposed, any other root is hidden, and a detached panel is left unchanged.
     */
    @SuppressWarnings("unused")
    private void closeWindow() {
        // The window that contains this panel
        final Component root = SwingUtilities.getRoot(this);
        if (root instanceof Window) {
            ((Window) root).dispose();
            return;
        }
        if (root == null) {
            return;
        }
        root.setVisible(false);
    }

    /**
     * Package-level entry points to the private updating flag, window closing and revert logic.
     */
    static void setUpdating(ManualBetaEditorPanel panel, boolean updating) {
        panel.updating = updating;
    }

    static void closeWindow(ManualBetaEditorPanel panel) {
        panel.closeWindow();
    }

    static void revertEditor(ManualBetaEditorPanel panel) {
        panel.revertEditor();
    }
}
