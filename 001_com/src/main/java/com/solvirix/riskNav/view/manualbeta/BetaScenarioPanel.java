/*
 * Hosts the beta calculation editor: a BetaCalculationPanel above a centred OK/Apply/Cancel bar.
 * The constructor builds the layout first and then loads settings, combining the adapter's default
 * calculation method with the given request. Apply reads the scenario selection from the
 * calculation panel, converts it to a CalculationMethod, records it in currentMethod and passes it
 * to the IA adapter. Cancel reloads the adapter default unless the updating flag is set.
 * Package-level static helpers expose the private state and operations to other code in the
 * package.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.Objects;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import riskenv.Directory;
import riskenv.FontChangeListenerIf;

public class BetaScenarioPanel extends JPanel implements FontChangeListenerIf {
    // The contents

    private BetaCalculationPanel calculationPanel;
    // Action inhibitor
    private boolean updating = false;
    // The current selected method
    private volatile CalculationMethod currentMethod;
    // The actions

    private final Action okAction = new RecalculateAction(this, Messages.getString("OK"));
    private final Action applyAction = new RunAction2(this, Messages.getString("Apply"));
    private final Action cancelAction = new RefreshAction(this, Messages.getString("Cancel"));
    // Buttons

    private final JButton okButton = new JButton(okAction);
    private final JButton applyButton = new JButton(applyAction);
    private final JButton cancelButton = new JButton(cancelAction);
    // Events

    private final RequestListener changeListener = new CalculationMethodListener(this);


    /**
     * Constructor
     *
     * @param currentParams Currently active params
     */
    public BetaScenarioPanel(BetaCalculationRequest currentParams) {
        // initLayout must come before loadSettings, because loadSettings calls calculationPanel,
        // which initLayout creates.
        super();
        initLayout();
        // Initial values
        loadSettings(currentParams);
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
        // The contents
        calculationPanel = new BetaCalculationPanel();
        this.add(calculationPanel, BorderLayout.CENTER);
        final JComponent buttonPanel = createButtonBar();
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public void onFontChanged(Font uiFont) {
        // Resize the panel

        calculationPanel.updateFonts();
        FontApplier.apply(FontType.BASE, okButton, applyButton, cancelButton);
        // Special button settings

        Messages.setButtonFonts(true, okButton, applyButton, cancelButton);


        // Expects the panel to sit inside a JFrame. The frame is packed only after the fonts
        // change, so it takes the new preferred size, and it is made non-resizable.
        final JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);
        topFrame.setResizable(false);
        topFrame.pack();
    }

    /**
     * The buttons share an inner FlowLayout panel. The glue on both sides of the LINE_AXIS box
     * centres that group horizontally. The component names give each button a fixed identity,
     * separate from its localized text.
     */
    private JComponent createButtonBar() {
        // OK/Cancel buttons to go last
        final JPanel buttons1 = new JPanel();
        okButton.setName("RN-BetaScenario-OK");  //$NON-NLS-1$
        buttons1.add(okButton);
        applyButton.setName("RN-BetaScenario-Apply");  //$NON-NLS-1$
        buttons1.add(applyButton);
        cancelButton.setName("RN-BetaScenario-Cancel");  //$NON-NLS-1$
        buttons1.add(cancelButton);

        final JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
        buttons.add(Box.createGlue());
        buttons.add(buttons1);
        buttons.add(Box.createGlue());
        return buttons;
    }


    /**
     * Returns to original settings
     */
    private void resetToDefaults() {
        // Re-init the calculation method panel
        loadSettings(null);
    }

    /**
     * The calculation panel is always reset to a default scenario built from the adapter's method.
     * Labels from the request are kept only when the request's method equals that default. For a
     * null request, priorMethod is null and both branches give an empty list. So
     * setCalculationMethod receives (null, empty list).
     */
    private void loadSettings(BetaCalculationRequest currentParams) {
        final CalculationMethod guiDefault = Directory.getInstance().getIaAdapter().getJConQueryToolAdapter()
                .analyticsSettingBetaCalculationParams();
        // Get a default scenario
        final BetaScenarioSelection defaultScenario = new BetaScenarioSelection(guiDefault);

        // currentMethod takes the adapter default, not the request's method. It changes again only
        // in applyChanges.
        currentMethod = guiDefault;
        calculationPanel.setSettings(defaultScenario);

        // Check the prior settings
        final CalculationMethod priorMethod;
        if (currentParams != null) {
            priorMethod = currentParams.getCalculationMethod();
        } else {
            priorMethod = null;
        }

        final List<String> storedLabels;
        if (Objects.equals(priorMethod, guiDefault)) {
            if (currentParams != null) {
                storedLabels = currentParams.getLabels();
            } else {
                storedLabels = Collections.emptyList();
            }
        } else {
            storedLabels = Collections.emptyList();
        }
        calculationPanel.setCalculationMethod(priorMethod, storedLabels);
    }

    /**
     * A root that is a Window is disposed. Any other root is only hidden. A panel that is not
     * attached to any root is left alone.
     */
    @SuppressWarnings("unused")
    private void closeWindow() {
        // The frame of which this editor is a part
        final Component root = SwingUtilities.getRoot(this);
        // Get rid of it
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
     * While setUpdating has set the flag, cancel does nothing. Otherwise it reverts to the adapter
     * default.
     */
    public void cancel() {
        // Don't revert while updating
        if (updating) {
            return;
        }
        // Revert the changes made
        revertChanges();
    }

    /** Applies the settings in the panel, as the closed editor window asks. */
    public void saveChanges() {
        applyChanges();
    }

    public RequestListener getChangeListener() {
        return changeListener;
    }

    private void revertChanges() {
        // Reverting reloads with a null request, so labels from the constructor's request are not
        // restored.
        resetToDefaults();
    }

    /**
     * The new method is stored in currentMethod before the adapter call. If that call fails,
     * currentMethod already holds the new value.
     */
    private void applyChanges() {

        // Log
        Messages.logEvent("RN.Beta.CalculationParams.Change");  //$NON-NLS-1$
        // Apply the changes

        final CalculationMethod newMethod = readSettings().toCalculationMethod();

        // currentMethod is volatile, so readers going through getCurrentMethod on another thread
        // see this write.
        currentMethod = newMethod;

        Directory.getInstance().getIaAdapter()
                .setBetaCalculationMethod(newMethod);
    }

    /**
     * @return the calculation method set in the user interface
     */
    private BetaScenarioSelection readSettings() {

        return calculationPanel.getSettings();
    }

    /**
     * These static helpers let other code in the package read and drive this panel's private state
     * and operations.
     */
    static void setUpdating(BetaScenarioPanel panel, boolean updating) {
        panel.updating = updating;
    }

    static CalculationMethod getCurrentMethod(BetaScenarioPanel panel) {
        return panel.currentMethod;
    }

    static BetaCalculationPanel getCalculationPanel(BetaScenarioPanel panel) {
        return panel.calculationPanel;
    }

    static void closeWindow(BetaScenarioPanel panel) {
        panel.closeWindow();
    }

    static void revertChanges(BetaScenarioPanel panel) {
        panel.revertChanges();
    }

    static void applyChanges(BetaScenarioPanel panel) {
        panel.applyChanges();
    }
}
